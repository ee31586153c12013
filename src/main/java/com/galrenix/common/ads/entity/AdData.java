/*
 * Holds one ad's fields (id, icon URL, title, text, package name, market URL and two click URLs)
 * as a mutable bean with plain getters and setters. Only getIconUrl(int) derives a value. It maps
 * one of the seven ICON_SIZE constants to a pixel width. It then rewrites the icon URL's trailing
 * "=w" parameter to that width, or returns the stored URL as it is.
 */
package com.galrenix.common.ads.entity;

import com.galrenix.common.ads.util.Log;

import java.util.Locale;

public class AdData {
	private String aid;
	private String icon_url;
	private String title;
	private String content;
	private String packageName;
	private String marketUrl;
	private String click_track_url;
	private String click_record_url;
	public static final int ICON_SIZE_LDPI_36X36=1;
	public static final int ICON_SIZE_MDPI_48X48=2;
	public static final int ICON_SIZE_TVDPI_64X64=3;
	public static final int ICON_SIZE_HDPI_72X72=4;
	public static final int ICON_SIZE_XHDPI_96X96=5;
	public static final int ICON_SIZE_XXHDPI_144X144=6;
	public static final int ICON_SIZE_XXXHDPI_192X192=7;

	public String getIconUrl() {
		return icon_url;
	}
    /**
     * An unknown constant leaves size at 0, so the stored URL comes back unchanged; for example
     * ICON_SIZE_HDPI_72X72 selects 72 and passes it to the private rewrite.
     */
    public String getIconUrl(int iconSize){
    	int size=0;
    	switch(iconSize){
    	case ICON_SIZE_LDPI_36X36:
    		size=36;
    		break;
    	case ICON_SIZE_MDPI_48X48:
    		size=48;
    		break;
    	case ICON_SIZE_TVDPI_64X64:
    		size=64;
    		break;
    	case ICON_SIZE_HDPI_72X72:
    		size=72;
    		break;
    	case ICON_SIZE_XHDPI_96X96:
    		size=96;
    		break;
    	case ICON_SIZE_XXHDPI_144X144:
    		size=144;
    		break;
    	case ICON_SIZE_XXXHDPI_192X192:
    		size=192;
    		break;
    	}
    	if(size>0)return getIconUrl(this.icon_url,size);
    	return this.icon_url;
    	
    }
	public void setIconUrl(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}
	
	public String getAdID(){
		return aid;
	}
	public void setAdID(String aid){
		this.aid=aid;
	}
	
	public String getClickTrackUrl(){
		return click_track_url;
	}
	public void setClickTrackUrl(String click_track_url){
		this.click_track_url= click_track_url;
	}
	public String getClickRecordUrl(){
		return click_record_url;
	}
	public void setClickRecordUrl(String click_record_url){
		this.click_record_url= click_record_url;
	}
	// Replaces the "=w<size>" suffix of the icon URL with the requested size.
	private String getIconUrl(String iconUrl,int iconSize){
		 String string=iconUrl;
		 try{
		 // The search ignores case and takes the last "=w", and everything after it is dropped:
		 // "...=w300-h200" with size 96 becomes "...=w96". A null URL throws here, is logged, and
		 // null is returned.
		 int sid=iconUrl.toLowerCase(Locale.getDefault()).lastIndexOf("=w");
		 if(sid!=-1){
			 StringBuffer buffer=new StringBuffer(iconUrl.substring(0,sid));
			 buffer.append("=w");
			 buffer.append(iconSize);
			 string=buffer.toString();
		 }
		 }catch(Exception e){
			 Log.e(e);
		 }
		 return string;
	}
}
