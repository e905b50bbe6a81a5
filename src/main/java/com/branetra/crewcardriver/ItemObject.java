/*
 * Turns one raw message record into the display strings that a list row shows. The constructor
 * measures how long ago the sent timestamp was against the current time, reading both as
 * America/Chicago wall-clock times. It then picks one of four cases by msgType, and each case sets
 * fromID, a relative sent phrase, extra and link. For any other msgType those four fields stay
 * null, while msgType, message and did are always kept as given. Getters and setters expose the
 * fields afterwards.
 */
package com.branetra.crewcardriver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ItemObject {

    private String msgType;
    private String fromID;
    private String sent;
    private String message;
    private String extra;
    private String link;
    private String did;

	/**
	 * sent must be in the form yyyy-MM-dd HH:mm:ss. lat and lon are used only to build the pickup
	 * map link and are not stored.
	 */
	public ItemObject(String msgType, String fromID, String sent, String message,
    		String lat, String lon, String extra, String link, String did){

    	this.msgType = msgType;
    	this.message = message;
    	this.did = did;

		//Format the current date and time in CST
        SimpleDateFormat CSTformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CSTformat.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        // Formatting now and parsing it back drops the milliseconds, so both dates compared below
        // are whole seconds in the same zone.
        String nowDateRaw = CSTformat.format(new Date());

        Date nowDate = null;
        try {
            nowDate = CSTformat.parse(nowDateRaw);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date postDate = null;
        try {
            postDate = CSTformat.parse(sent);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long current = nowDate.getTime();
        long posted = postDate.getTime();
        long difference = current - posted;
        // Whole minutes, so a 125-minute difference gives 125.
        long minutes = (difference/(60 * 1000));
        //a sent time slightly in the future counts as just sent
        if(minutes < 0){
        	minutes = 0;
        }
        // days and months are not clamped the way minutes is, so a future sent time gives a
        // negative count, which falls into the "less than 1" branches below. Months are 30-day
        // blocks, so 65 days gives 2 months.
        long days = difference / (24 * 60 * 60 * 1000);
        long months =  days / 30;

   /*==================
   |	PICKUP REQUESTS
   ==================*/

    	if (msgType.equals("Pickup Request")){

        	// For example "123" becomes "Flight 123", while a value beginning "Not Provided" gets
        	// the shorter "Flt " prefix.
        	if (fromID.startsWith("Not Provided")){
        		//edit the received fromID string to include the word flight
        		this.fromID = "Flt " + fromID;
        	}else{
        		//edit the received fromID string to include the word flight
        		this.fromID = "Flight " + fromID;
        	}

        	// minutes is now 0 or more, so exactly one of the three tests sets sent.
        	if(minutes < 1){
        		this.sent = "seconds ago!";
        	}
        	if(minutes == 1){
        		this.sent = "a minute ago!";
        	}
        	if(minutes > 1){
        		this.sent = minutes +  " minutes ago.";
        	}

        	// %2C in the link below is a URL-encoded comma, so lat 41.9 and lon -87.6 give
        	// google.com/maps/search/41.9%2C-87.6.
        	this.extra = "See where the request was made...";
        	//create link to Google Maps, formatted
        	this.link = "google.com/maps/search/" + lat + "%2C" + lon;
    	}

    /*==================
    |	ABOUT MESSAGE
    ==================*/
    	if(msgType.equals("About Messages")){
    		this.fromID = "Version 1.4";
        	// 0 months gives "this month." and 1 month gives "last month.", so 45 days, which is 1
        	// month, shows "last month.".
        	if(months < 1){
        		this.sent = "this month.";
        	}
        	if(months == 1){
        		this.sent = "last month.";
        	}
        	if(months > 1){
        		this.sent = months +  " months ago.";
        	}
    		this.extra = "Questions, suggestions or comments? Email";
    		this.link = "support@appmaker.example";
    	}


    /*==================
    |	DEVELOPER MESSAGES
    ==================*/

    	if (msgType.equals("From Developer")){
    		this.fromID = fromID;
        	// A difference of 3 days and 5 hours gives days = 3 and "3 days ago.".
        	if(days < 1){
        		this.sent = "today!";
        	}
        	if(days == 1){
        		this.sent = "yesterday.";
        	}
        	if(days > 1){
        		this.sent = days +  " days ago.";
        	}

    		// did must have at least 8 characters, or substring throws. Its first 8 are appended
    		// after "14" to form extra.
    		String deviceID = did.substring(0,8);
    		this.extra = "14" + deviceID;
    		this.link = "http://app-site.example/driver";
    	}


    /*==================
    |	UPDATE AVAILABLE
    ==================*/
    	if(msgType.equals("Download Update")){
    		this.fromID = "Version 1.4 is now outdated!";
        	if(months < 1){
        		this.sent = "this month.";
        	}
        	if(months == 1){
        		this.sent = "last month.";
        	}
        	if(months > 1){
        		this.sent = months +  " months ago.";
        	}
    		this.extra = "Update now through the Google Play Store.";
    		this.link = "play.google.com/store/apps/details?id=com.branetra.crewcardrivers";
    	}

}

//Get methods, Set methods
    public String getMsgType() {
        return msgType;
    }

    /**
     * Setters replace a field without rerunning the constructor's formatting, so text given to
     * setSent is shown exactly as passed.
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
    	this.fromID = fromID;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
    	this.sent = sent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLink(){
    	return link;
    }

    public void setLink(String link){
    	this.link = link;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

}
