/*
 * Lists Wi-Fi scan results in a ListView, one row per ScanResult showing its SSID, a localized
 * security summary and a signal icon. getView reuses rows through a ViewHolder tag, then derives
 * the security text and icon from the capabilities string. getSecurity picks one type by
 * substring, getPskType splits PSK into WPA, WPA2 or both, and the two getSecurityString methods
 * turn those into resource strings. updateList and updateListView only swap the backing list, so
 * notifyDataSetChanged is still needed afterwards for the visible rows to refresh.
 */
package com.syvitia.android.addcamera.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	// 适配器
	private static String TAG = "WifiListAdapter";

	/**
	 * Built once from the constructor's context and reused by getView to inflate each new row.
	 */
	private LayoutInflater inflater = null;
	// 用来导入布局

	List<ScanResult> scanResultList;
	/**
	 * Used for the getString lookups in both getSecurityString methods.
	 */
	Context context;

	public WifiListAdapter(Context context, List<ScanResult> list) {
		this.scanResultList = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void updateList(List<ScanResult> scanResultList) {
		this.scanResultList = scanResultList;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives zero rows.
		return scanResultList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ScanResult, so callers wanting the result
		// must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateListView(final List<ScanResult> scanResultList) {
		Log.e(TAG, "updateListView()");
		this.scanResultList = scanResultList;
	}

	/**
	 * Caches the three child views of a row so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_wifi_ssid;
		TextView tv_wifi_security;
		ImageView iv_wifi_level;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// convertView is null only when the ListView has no recycled row to hand back; then a row
		// is inflated and its holder stored as the tag, which the else branch reads back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_wifi, null);
			vHolder = new ViewHolder();
			vHolder.tv_wifi_ssid = (TextView) convertView
					.findViewById(R.id.tv_wifi_ssid);
			vHolder.tv_wifi_security = (TextView) convertView
					.findViewById(R.id.tv_wifi_security);
			vHolder.iv_wifi_level = (ImageView) convertView
					.findViewById(R.id.iv_wifi_level);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.tv_wifi_ssid.setText(scanResultList.get(position).SSID
				.toString());
		ScanResult result = scanResultList.get(position);
		vHolder.tv_wifi_security.setText(getSecurityString(result));
		Log.i("TOMX",
				"-----------result.level---------="
						+ getLevel(result.level));
		// getLevel gives 0 to 3 bars, or -1 when the RSSI is Integer.MAX_VALUE.
		vHolder.iv_wifi_level.setImageLevel(getLevel(result.level));
		// Any secured type (WEP, PSK or EAP) shows the lock icon, and only SECURITY_NONE shows the
		// open one.
		if (getSecurity(result) != 0) {
			vHolder.iv_wifi_level.setImageResource(R.drawable.wifi_signal_lock);
		} else {
			vHolder.iv_wifi_level.setImageResource(R.drawable.wifi_signal_open);
		}
		return convertView;
	}

	/**
	 * Security types returned by getSecurity and switched on in getSecurityString.
	 */
	static final int SECURITY_NONE = 0;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_PSK = 2;
	static final int SECURITY_EAP = 3;

	/**
	 * Checks the capabilities string in a fixed order, so a string holding both WEP and PSK counts
	 * as WEP. For example, "[WPA2-PSK-CCMP][ESS]" matches only "PSK" and gives SECURITY_PSK, while
	 * "[ESS]" matches nothing and gives SECURITY_NONE.
	 */
	private static int getSecurity(ScanResult result) {
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	/**
	 * Distinguishes the PSK variants. For example, "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" contains both
	 * markers and gives WPA_WPA2, while a string with neither marker is logged and gives UNKNOWN.
	 */
	private static PskType getPskType(ScanResult result) {
		boolean wpa = result.capabilities.contains("WPA-PSK");
		boolean wpa2 = result.capabilities.contains("WPA2-PSK");
		if (wpa2 && wpa) {
			return PskType.WPA_WPA2;
		} else if (wpa2) {
			return PskType.WPA2;
		} else if (wpa) {
			return PskType.WPA;
		} else {
			Log.w(TAG, "Received abnormal flag string: " + result.capabilities);
			return PskType.UNKNOWN;
		}
	}

	/**
	 * Builds the row's security line: the formatted concise security name for a secured network,
	 * then a WPS note when the capabilities mention WPS. An open network without WPS yields an
	 * empty string.
	 */
	public String getSecurityString(ScanResult result) {
		StringBuilder summary = new StringBuilder();
		int security = getSecurity(result);
		// EAP networks never get the WPS note, even when "WPS" appears in their capabilities.
		boolean wpsAvailable = (security != SECURITY_EAP)
				&& result.capabilities.contains("WPS");
		if (security != SECURITY_NONE) {
			String securityStrFormat;
			if (summary.length() == 0) {
				securityStrFormat =
						context.getString(R.string.wifi_secured_first_item);
			} else {
				securityStrFormat =
						context.getString(R.string.wifi_secured_second_item);
			}
			summary.append(String.format(securityStrFormat,
					getSecurityString(true, result)));
		}
		if (wpsAvailable) {
			if (summary.length() == 0) {
				summary.append(context
						.getString(R.string.wifi_wps_available_first_item));
			} else {
				summary.append(context
						.getString(R.string.wifi_wps_available_second_item));
			}
		}
		return summary.toString();
	}

	/**
	 * concise selects the short resource string for each type. For an open network the concise
	 * form is an empty string, while the long form uses wifi_security_none.
	 */
	public String getSecurityString(boolean concise, ScanResult result) {

		Context context = this.context;
		int security = getSecurity(result);
		PskType pskType = PskType.UNKNOWN;
		pskType = getPskType(result);
		String s;
		switch (security) {
			case SECURITY_EAP:
				s =
						concise ? context
								.getString(R.string.wifi_security_short_eap)
								: context
										.getString(R.string.wifi_security_eap);
				break;
			case SECURITY_PSK:
				// When getPskType reports UNKNOWN, the PSK branch uses the generic PSK label.
				switch (pskType) {
					case WPA:
						s = concise
								? context
										.getString(R.string.wifi_security_short_wpa)
								: context
										.getString(R.string.wifi_security_wpa);
						break;
					case WPA2:
						s = concise
								? context
										.getString(R.string.wifi_security_short_wpa2)
								: context
										.getString(R.string.wifi_security_wpa2);
						break;
					case WPA_WPA2:
						s = concise
								? context
										.getString(R.string.wifi_security_short_wpa_wpa2)
								: context
										.getString(R.string.wifi_security_wpa_wpa2);
						break;
					case UNKNOWN:
					default:
						s = concise
								? context
										.getString(R.string.wifi_security_short_psk_generic)
								: context
										.getString(R.string.wifi_security_psk_generic);
				}
				break;
			case SECURITY_WEP:
				s =
						concise ? context
								.getString(R.string.wifi_security_short_wep)
								: context
										.getString(R.string.wifi_security_wep);
				break;
			case SECURITY_NONE:
			default:
				s =
						concise ? ""
								: context
										.getString(R.string.wifi_security_none);
				break;
		}
		return s;
	}

	/**
	 * Maps an RSSI in dBm to one of four bars (0 to 3) through WifiManager.calculateSignalLevel.
	 * Integer.MAX_VALUE is treated as having no reading and returns -1.
	 */
	int getLevel(int level) {
		if (level == Integer.MAX_VALUE) {
			return -1;
		}
		return WifiManager.calculateSignalLevel(level, 4);
	}

	/**
	 * Kinds of pre-shared-key network that getPskType tells apart by substring.
	 */
	enum PskType {
		UNKNOWN, WPA, WPA2, WPA_WPA2
	}
}
