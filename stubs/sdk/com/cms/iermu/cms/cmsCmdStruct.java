// Stand-in for the iermu camera SDK (com.cms.iermu), which can't be had here: one device command.
package com.cms.iermu.cms;

/**
 * A device command: main and sub command and its parameter block (null when it has none).
 */
public class cmsCmdStruct {
	public byte cmsMainCmd;
	public byte cmsSubCmd;
	public byte[] bParams;

	public cmsCmdStruct() {
	}
}
