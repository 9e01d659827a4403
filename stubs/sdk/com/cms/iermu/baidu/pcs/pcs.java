// Stand-in for the iermu camera SDK (com.cms.iermu), which can't be had here: its cloud calls. There is no cloud and
// no device: each call is recorded (see commands()) and answered with success; every device keeps a 16-byte
// settings block in memory ([6..7] frame rate, [8..9] default bitrate, [10..11] bitrate, [13] audio on), which
// 0x4a/0x05 reads and 0x4b/0x05 writes (both answer with the block); anything else is answered with no params.
package com.cms.iermu.baidu.pcs;

import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class pcs {

	private static final List<String> sCommands = new ArrayList<String>();
	private static final Map<String, byte[]> sBlocks = new HashMap<String, byte[]>();

	/** What the stand-in was asked, oldest first: "devData <device> <main>/<sub> <hex params>", "updateDevDesc <device> <desc>", "unregisterDev <device>". */
	public static synchronized List<String> commands() {
		return new ArrayList<String>(sCommands);
	}

	public static cmsUtils.baiduUserStruct getUserInfo(String accessToken) {
		return null;
	}

	public static synchronized String getDevData(String accessToken, String deviceId, String cmdJson, pcsErr err) {
		try {
			JSONObject cmd = new JSONObject(cmdJson);
			int main = cmd.getInt("main");
			int sub = cmd.getInt("sub");
			String params = cmd.getString("params");
			sCommands.add("devData " + deviceId + " " + main + "/" + sub + " " + params);
			byte[] block = sBlocks.get(deviceId);
			if (block == null) {
				// 15 fps, default bitrate 0, bitrate 256, audio on
				block = new byte[] {0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 1, 0, 0, 1, 0, 0};
				sBlocks.put(deviceId, block);
			}
			String reply = "";
			if (main == 0x4b && sub == 0x05) {
				block = cmsUtils.hexStringToBytes(params);
				sBlocks.put(deviceId, block);
			}
			if (sub == 0x05) {
				// reading and writing the block both answer with the block the device now holds
				reply = hex(block);
			}
			JSONObject userData = new JSONObject();
			userData.put("param_len", reply.length() / 2);
			userData.put("params", reply);
			JSONObject results = new JSONObject();
			results.put("userData", userData.toString());
			JSONObject answer = new JSONObject();
			answer.put("data", "{\"results\":" + results.toString() + "}");
			return answer.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** "200" when renamed. */
	public static synchronized String updateDevDesc(String deviceId, String accessToken, String desc) {
		sCommands.add("updateDevDesc " + deviceId + " " + desc);
		return "200";
	}

	/** The cloud's answer, non-empty when the device left the account. */
	public static synchronized String unregisterDev(String deviceId, String accessToken) {
		sCommands.add("unregisterDev " + deviceId);
		return "{\"device_id\":\"" + deviceId + "\"}";
	}
}
