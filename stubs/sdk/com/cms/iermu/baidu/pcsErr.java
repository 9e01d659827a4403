// Stand-in for the iermu camera SDK (com.cms.iermu), which can't be had here: the error a cloud call fills in.
package com.cms.iermu.baidu;

public class pcsErr {
	public int code;
	public String msg;

	public pcsErr(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
