// Stand-in for the iermu camera SDK (com.cms.iermu), which can't be had here: its helpers. Device commands are
// encoded as {"main", "sub", "param_len", "params" (hex)}, which the stand-in pcs reads back.
package com.cms.iermu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class cmsUtils {

	/** What pcs.getUserInfo tells of the cloud user. */
	public static class baiduUserStruct {
		public String strUName;
	}

	/** The screen SetupDevActivity starts once a device is set up. */
	static Class<?> sNextActivity;

	/** There is no cloud to sign in to: nothing to set up. */
	public static void cmsInitSDK(Context context, String appId, String apiKey, String secretKey,
			String pcsKey, String flag) {
	}

	public static void setNextActivity(Class<?> next) {
		sNextActivity = next;
	}

	public static String getUserCmdJSON(int main, int sub, byte[] params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("main", main & 0xff);
			cmd.put("sub", sub & 0xff);
			cmd.put("param_len", params != null ? params.length : 0);
			cmd.put("params", params != null ? bytesToHexString(params) : "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return cmd.toString();
	}

	/** "0a1b" → {0x0a, 0x1b}; "" → an empty array. */
	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	static String bytesToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** The big-endian short at off: the high byte first, as the app writes it. */
	public static short decodeShort(byte[] b, int off) {
		return (short) ((b[off] << 8) | (b[off + 1] & 0xff));
	}
}
