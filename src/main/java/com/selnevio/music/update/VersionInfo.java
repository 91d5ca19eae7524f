/*
 * Plain data holder that Gson fills from update JSON by field name; Keep guards its fields against
 * removal or renaming during code shrinking.
 */
package com.selnevio.music.update;

import androidx.annotation.Keep;

@Keep
public class VersionInfo {
	public String size;
	public String versionName;
	public int versionCode;
	public String prompt;
	public String gpPkg;
	public String packageName;
	public int upgradeType;

}
