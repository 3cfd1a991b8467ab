/*
 * Parses a timetable HTML file from the app's files directory into a list of days, each holding
 * lesson rows, and answers schedule questions about it. Every public method first compares its
 * four arguments with the values stored from the previous call and reparses through ListViewer
 * only when one differs, so all queries share one cached list. ListViewer reads the file, builds
 * one row per lesson cell, merges back-to-back identical lessons and groups rows by date. The
 * query methods then walk that list against the current time: the lesson to notify about, the
 * first lesson not yet ended, the current week index, the next day, and a week-by-week grouping.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interpreter {
	/**
	 * Cache keys and the parsed result; all four arguments of every public method must be non-null
	 * because equals is called on them.
	 */
	Context mcontext;
	/**
	 * Parsed days in file order; null when reading or parsing failed, and that null stays cached
	 * until some argument changes.
	 */
	ArrayList<Parent_n> mkalender;
	String mfileUrl, mfileName, mKalendervon;
	
	
	
	/**
	 * Returns the cached day list, reparsing first if any argument differs from the previous call.
	 */
	public ArrayList<Parent_n> getList(Context context, String fileUrl, String fileName, String kalendervon){
		
		// On the first call mcontext is null, so context.equals(null) is false and the file is
		// parsed.
		if (!context.equals(mcontext) || !fileUrl.equals(mfileUrl) || !fileName.equals(mfileName) || !kalendervon.equals(mKalendervon)){
			
			mkalender=ListViewer(context, fileUrl, fileName, kalendervon);
			
			mcontext=context;
			mfileUrl=fileUrl;
			mfileName=fileName;
			mKalendervon=kalendervon;
			
		}
		
		return mkalender;
		
	}


	/**
	 * Finds the lesson that is running now or starts within the configured lead time, and returns
	 * it alone or together with the rest of that day's lessons; returns null when no lesson
	 * qualifies or parsing failed.
	 */
	public List<List<String>> getNotificationLesson(Context context, String fileUrl, String fileName, String kalendervon){
		
		if (!context.equals(mcontext) || !fileUrl.equals(mfileUrl) || !fileName.equals(mfileName) || !kalendervon.equals(mKalendervon)){
			
			mkalender=ListViewer(context, fileUrl, fileName, kalendervon);
			
			mcontext=context;
			mfileUrl=fileUrl;
			mfileName=fileName;
			mKalendervon=kalendervon;
			
		}
		
		List<List<String>> myListT = null;
		if (mkalender==null){return myListT;}
		
		int vorlaufminuten;
		final String PREFS_NAME = "Settings";
    	SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// Lead time in minutes before a lesson starts, defaulting to 30.
    	vorlaufminuten = settings.getInt("MessageTimeInt", 30);
		
		DateFormat formatter = new SimpleDateFormat("EE dd.MM.yyyy HH:mm");
		
		int i, k, anzahl;
    	dec: for (i=0; i<mkalender.size(); i++)
    	{   
    		Calendar day = new GregorianCalendar();
    		day.setTime(mkalender.get(i).getTitle());
    		
    		Calendar today = new GregorianCalendar();
    		Calendar today2 = new GregorianCalendar();
	 		today2.set(Calendar.HOUR_OF_DAY, 0);
	 		today2.set(Calendar.MINUTE, 0);
	 		today2.set(Calendar.SECOND, 0);
	 		today2.set(Calendar.MILLISECOND, 0);
	 		
	 		
	 		// Day titles are parsed from a date without a time, so they sit at midnight and only
	 		// today's entry equals this midnight calendar.
	 		if (day.equals(today2)){
	 			
	 			anzahl=mkalender.get(i).getArrayChildren().size();
	 			for (k=0; k<anzahl; k++){
	 				
	 				Calendar stundebeginntimecal2 = new GregorianCalendar();
	    			Calendar stundeendetimecal2 = new GregorianCalendar();
	    			
	    			String beginn;
	    			String ende;
	    			// Field 4 holds the period or merged periods, for example "03" or "03-04-05";
	    			// the first and last parts give the block's start and end.
	    			String stundenreihe = mkalender.get(i).getArrayChildren().get(k).get(4);
	    			String[] stundenreihen = stundenreihe.split("-");
			
	    			try {
				    	beginn=stundenreihen[0];
				    	ende=stundenreihen[stundenreihen.length-1];
				    	
				    	// The title text plus the time from utilities must fit the pattern "EE
				    	// dd.MM.yyyy HH:mm", or the parse throws and this lesson is skipped by the
				    	// catch below.
				    	String datumgesamt2 = mkalender.get(i).getTitleText()+" "+utilities.StundeAnfang(beginn);
		    			stundebeginntimecal2.setTime(formatter.parse(datumgesamt2));
		    			String datumgesamt = mkalender.get(i).getTitleText()+" "+utilities.StundeEnde(ende);
		    			stundeendetimecal2.setTime(formatter.parse(datumgesamt));
		    			
		    			// With a lesson from 08:00 to 08:50 and the default lead of 30, the window
		    			// becomes 07:30 to 08:50.
		    			stundebeginntimecal2.add(Calendar.MINUTE,-vorlaufminuten);	    		
		
		    			if (stundebeginntimecal2.before(today) && stundeendetimecal2.after(today)){
				    		byte myNext;
				    		
				    		myNext=1;
			            	// The setting defaults to true, which includes every following lesson
			            	// of the day.
			            	if (settings.getBoolean("BooleanNotificationnext", true)!=true){
			            		myNext=0;
			            	}
			            	
			            	myListT = new ArrayList<List<String>>();
			            	switch (myNext){
			            	case 0:
			            		// only the current lesson
			            		myListT.add(mkalender.get(i).getArrayChildren().get(k));
			                   	break; 
			            	
			            	default:
			            		// the current lesson and all following lessons of the day
			            		for (int k2=k; k2<anzahl; k2++){
			            			myListT.add(mkalender.get(i).getArrayChildren().get(k2));
			            		}
			            		break;                
			            }
				    		
		    			// Stops both loops at the first lesson whose window contains now, so at
		    			// most one list is built.
		    			break dec;
		    			
		    			}
	    			} catch (Exception e){e.printStackTrace();}
	 				
	 	    	}
	 			
	 		}
	 		
	 		
    	}
    	
		return myListT;
		
		
	}
	
	
	/**
	 * Returns {day index, lesson index} of the first lesson whose end time is still ahead; {0, 0}
	 * both when that is the first lesson and when every lesson has ended.
	 */
	public int[] getActive(Context context, String fileUrl, String fileName, String kalendervon){
		
		if (!context.equals(mcontext) || !fileUrl.equals(mfileUrl) || !fileName.equals(mfileName) || !kalendervon.equals(mKalendervon)){
			
			mkalender=ListViewer(context, fileUrl, fileName, kalendervon);
			
			mcontext=context;
			mfileUrl=fileUrl;
			mfileName=fileName;
			mKalendervon=kalendervon;
			
		}
		
		
		if (mkalender==null){return null;}
		int[] result =new int[2];
		
		 		
	 	SimpleDateFormat sdf;
	  	sdf = new SimpleDateFormat("EE dd.MM.yyyy HH:mm");
	 	
	 	int ts =0, tt=0;
	 	tse: 
	 		for (ts=0; ts<mkalender.size(); ts++)
	 		{
	 			
 				for(tt=0; tt<mkalender.get(ts).getArrayChildren().size(); tt++){
 					
 					String datumgesamt4 = mkalender.get(ts).getTitleText()+" ";
 					String endezeit = mkalender.get(ts).getArrayChildren().get(tt).get(4);
 					String[] endezeit2 = endezeit.split("-");
 					String endezeit3 = endezeit2[endezeit2.length-1];
 					String endezeit4 = utilities.StundeEnde(endezeit3);
 					datumgesamt4 = datumgesamt4+endezeit4;
 					
 					Date today = new Date();					
 					
 				 	// Parse errors are printed and the loop moves on to the next lesson.
 				 	try {if(sdf.parse(datumgesamt4).after(today)){
		 				
 				 		break tse;
		 				
 				 		}
 				 	} catch (ParseException e) {
					e.printStackTrace();
		 			}
 				 	
 				}
	 		}
	 	// When the labelled break never fired, ts equals the list size and the array keeps its
	 	// zero defaults.
	 	if (ts!=mkalender.size()){
			result[0]=ts;
			result[1]=tt;
	 	}
	 	return result;
		
		
	}

	
	/**
	 * Counts how many whole-week steps from the first day's date are needed to reach the start of
	 * the current week; 0 for an empty or null list or when the first day lies in or after this
	 * week.
	 */
	public int getActiveWeek(Context context, String fileUrl, String fileName, String kalendervon) {

		if (!context.equals(mcontext) || !fileUrl.equals(mfileUrl) || !fileName.equals(mfileName) || !kalendervon.equals(mKalendervon)){
			
			mkalender=ListViewer(context, fileUrl, fileName, kalendervon);
			
			mcontext=context;
			mfileUrl=fileUrl;
			mfileName=fileName;
			mKalendervon=kalendervon;
			
		}
		
		int currentWeek = 0;
		if (mkalender==null || mkalender.size()<=0){return currentWeek;}
		
		Calendar first = new GregorianCalendar();
		first.setTime(mkalender.get(0).getTitle());
		
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
 		today.set(Calendar.SECOND, 0);
 		today.set(Calendar.MILLISECOND, 0);
 		// Moves today back to the locale's first day of the week at midnight.
 		today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
 		
 		// If the first day is a Wednesday and this week starts two Mondays later, the steps go
 		// Wed, Wed+1 week (1), Wed+2 weeks (2), which is no longer before Monday, so 2 is
 		// returned.
 		while (first.before(today)){
 			
 			first.add(Calendar.WEEK_OF_YEAR, 1);
			currentWeek++;
 			
 		}
	
		return currentWeek;
	}

	
	/**
	 * Returns the first day whose midnight title lies after now; today itself is normally
	 * excluded, so this is the next day that has lessons, or null.
	 */
	public Parent_n getNextDay(Context context, String fileUrl, String fileName, String kalendervon) {

		if (!context.equals(mcontext) || !fileUrl.equals(mfileUrl) || !fileName.equals(mfileName) || !kalendervon.equals(mKalendervon)){
			
			mkalender=ListViewer(context, fileUrl, fileName, kalendervon);
			
			mcontext=context;
			mfileUrl=fileUrl;
			mfileName=fileName;
			mKalendervon=kalendervon;
			
		}
		if (mkalender==null){return null;}
		
		DateFormat formatter = new SimpleDateFormat("EE dd.MM.yyyy");
		
		for (int i=0; i<mkalender.size(); i++){
			
			Date today = new Date();
			if (mkalender.get(i).getTitle().after(today)){
				return mkalender.get(i);
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Splits the days into consecutive calendar weeks from the first day's week to the last day's
	 * week, including weeks without lessons as empty day lists; the first entry is taken as the
	 * earliest day and the last as the latest.
	 */
	public List<Week> getWeeks(Context context, String fileUrl, String fileName, String kalendervon) {

		
		if (!context.equals(mcontext) || !fileUrl.equals(mfileUrl) || !fileName.equals(mfileName) || !kalendervon.equals(mKalendervon)){
			
			mkalender=ListViewer(context, fileUrl, fileName, kalendervon);
			
			mcontext=context;
			mfileUrl=fileUrl;
			mfileName=fileName;
			mKalendervon=kalendervon;
			
		}
		
		if (mkalender==null || mkalender.size()<=0){return null;}
		
		
		Calendar first = new GregorianCalendar();
		first.setTime(mkalender.get(0).getTitle());
		
		Calendar last = new GregorianCalendar();
		last.setTime(mkalender.get(mkalender.size()-1).getTitle());
		
		
		// Both ends move to the first day of their week so the difference is a whole number of
		// weeks.
		first.set(Calendar.DAY_OF_WEEK, first.getFirstDayOfWeek());
		last.set(Calendar.DAY_OF_WEEK, last.getFirstDayOfWeek());
		
		// The millisecond difference is reduced to hours and rounded to days, so a week spanning a
		// daylight-saving change (167 or 169 hours) still counts as 7 days.
		long diff = last.getTimeInMillis() - first.getTimeInMillis();
		diff=diff/1000;
		diff=diff/60;
		diff=diff/60;
		diff=Math.round(diff/24.0); //Tage
		diff=diff/7; //Wochen
		
		List<Week> weeks = new ArrayList<Week>();
		int index=0;
				
		// The loop is inclusive, so diff weeks apart yield diff+1 Week objects.
		for (int k=0; k<=diff; k++){
			
			Week week = new Week();
			week.setFirstDay(first.getTime());
			
			first.add(Calendar.WEEK_OF_YEAR, 1);
			
			
			List<Parent_n> days = new ArrayList<Parent_n>();
			
			Calendar day = new GregorianCalendar();
			day.setTime(mkalender.get(index).getTitle());
	
			
			// Takes days until one falls in the next week; index carries over between weeks
			// because the days are consumed in order.
			while (day.before(first) && index<mkalender.size()  ){
				
				days.add(mkalender.get(index));
				index++;
				
				if (index<mkalender.size()){
					day.setTime(mkalender.get(index).getTitle());
				}
				
			}
			
			week.setDays(days);
			weeks.add(week);
			
			
		}
		
		return weeks;
		
	}
	
    /**
     * Reads the saved file line by line and returns day groups of lesson rows, each row holding
     * text, teachers, classes, rooms, period, date string, colour, note and sticky flag at indices
     * 0 to 8; returns null on any read or parse error.
     */
    private static ArrayList<Parent_n> ListViewer(Context context, String fileUrl, String fileName, String kalendervon) {
    	
        File file;
        ArrayList<Parent_n> kalender=new ArrayList<Parent_n>();
        List<List<String>> templist = new ArrayList<List<String>>();
        int dim1;
        // Index of the last element in templist; -1 means empty, and it is kept equal to size
        // minus one through merging.
        dim1=-1;
        
        try{

            //Zugriff auf Textdatei

            
            file = new File(context.getFilesDir(), fileName);
            
            

    		BufferedReader reader = new BufferedReader(new FileReader(file));
    		String tempString;
			

           int count=-1;
           int start;
           int ende, ende2, ges;
			
			try{
				
	  		    while ((tempString = reader.readLine()) != null) {
    		    		
    		    		// A table row starts here; its date sits between the first two "<br>" tags
    		    		// of this line.
    		    		if (tempString.contains("<tr><td>")){
    		    			
    		    			
    		    			count=0;
    		    			
    		    			// If no "<br>" exists, indexOf gives -1 and start becomes 3.
    		    			start=tempString.indexOf("<br>")+4;
    		    			
    		    			ende=tempString.indexOf("<br>", start);
    		    			
    		    			if (start < ende){ 
    		    			
	    		    			String Datumg = tempString.substring(start, ende);
	    		    			
		    		    		// Reads the row's following lines until "</tr>"; a missing "</tr>"
		    		    		// makes readLine return null, the indexOf call throws, and the
		    		    		// whole parse returns null.
		    		    		do{
		    		    			tempString = reader.readLine();
		    		    			
		    		    			if (tempString.indexOf("</tr>") != -1) {break;}
		    		    			// count is the line offset within the row and becomes the
		    		    			// period number, so lines starting with "<td valign" are
		    		    			// skipped but still advance it.
		    		    			count++;
		    		    			
		    		    			if (tempString.contains("<td valign")){}
		    		    			else{
		    		    				//hier soll der Inhalt der <td></td>´s gesucht und in einer Temp-Liste gespeichert werden, um dann danach die EintrAge einzufUgen.
		    		    				List<String> temp = new ArrayList<String>();
		    		    				
		    		    				boolean lehrtemp=false;
		    		    				
		    		    				String textstring="";
		    		    				String klassestring="";
		    		    				String raumstring="";
		    		    				String lehrerstrings="";
		    		    				String temp2;
		    		    				String farbe="";
		    		    				String anmerkung="";	//Anmerkung
		    		    				
		    		    				
		    		    				// The lesson text runs from after the anchor's `#">` to
		    		    				// the next tag.
		    		    				start=tempString.indexOf("#\">")+3;
		    		    				ende=tempString.indexOf("<", start);
		    		    				textstring=tempString.substring(start, ende);
		    		    				
		    		    				// each piece is the text up to the next tag plus the first 4 chars of that tag
		    		    				ges =-1;
		    		    				// Each piece is the text between '>' and the next '<' plus
		    		    				// four characters of that tag; when no '<' follows, ende
		    		    				// becomes 3 and the loop ends.
		    		    				while(true){
		    		    					start=tempString.indexOf(">", ende)+1;
		        		    				ende=tempString.indexOf("<", start)+4;
		        		    				
		        		    				if (ende < start ){break;}
		        		    				
		        		    				ges++;
		        		    				temp.add(tempString.substring(start, ende));
		    		    				}
		    		    				
		    	    		    	    for (int i=0; i<=ges; i++){
		    	    	    		    	
		    	    	    		    	temp2=temp.get(i);
		    	    	                  	String eintrag=temp2.substring(0, temp2.length()-4);
		    	    	                  	
		    	    	                  	// Pieces with empty text before these tags carry
		    	    	                  	// nothing and are ignored; a piece containing "<A c"
		    	    	                  	// marks the next piece as extra lesson text.
		    	    	                  	if (temp2.equals("<DIV")||temp2.equals("</A>")||temp2.equals("</DI")||temp2.equals("</td")){}
		    	    	                  	else if (temp2.contains("<A c")){lehrtemp=true;}
		    	    	                  	else{
		    	    	    		    			if(lehrtemp==true){
		    	    	    		    				textstring=textstring+"/ "+eintrag;
		    	    	    		    				lehrtemp=false;
		    	    	    		    			}
		    	    	    		    			else{
		    	    	    		    				Pattern p;
		    	    	    		    				Matcher m;
		    	    	    		    				// Three non-digits, a dash and word characters, with
		    	    	    		    				// optional trailing spaces, classify an entry as a
		    	    	    		    				// class.
		    	    	    		    				p=Pattern.compile("\\D{3}-\\w*\\s*");
		    	    	                  				m=p.matcher(eintrag);
		    	    	                  
		    	    	    		    				if (m.matches() ){
		    	    	    		    					if (klassestring.equals("")){klassestring=eintrag;}
		    	    	    		    					else{klassestring=klassestring+"/ "+eintrag;}
		    	    	    		    				}
		    	    	    		    				else if (eintrag.contains("Aula")||eintrag.contains("BR")||eintrag.contains("Bro")||eintrag.contains("DUMMY")||eintrag.contains("EDV")||eintrag.contains("EXKURSION")||eintrag.contains("EXTERN")||eintrag.contains("EXT_TGM-LAB")||eintrag.contains("HS")||eintrag.contains("LAB")||eintrag.contains("SEM")||eintrag.contains("UEB")){
		    	    	    		    					if (raumstring.equals("")){raumstring=eintrag;}
		    	    	    		    					else{raumstring=raumstring+"/ "+eintrag;}
		    	    	    		    				}else{

		    	    	    		    					  {
	        		    			    		    	    	// Whatever is neither class nor room is collected as
	        		    			    		    	    	// a teacher, with multiple values joined by "/ ".
	        		    			    		    	    	if (lehrerstrings.equals("")){ 	lehrerstrings=eintrag;}
	    		    			    		    	    		else{lehrerstrings=lehrerstrings+"/ "+eintrag;}
	    		    			    		 		         }

		    	    	    		    				}
		    	    	                      
		    	    	    		    			}
		    	    	                  	}
		    			              	}
		    	    	    		                
		    	    	    		    String farbeinfo ="style=\"background-color: #";
		    	    	    		    start=tempString.indexOf(farbeinfo)+farbeinfo.length();
		    	   		                ende=tempString.indexOf(";", start);
		    	    	    		    String anminfo="onClick=\"window.open('";
		    	    	    		    int start3=tempString.indexOf(anminfo)+anminfo.length();
		    	    	    		    ende2=tempString.indexOf("'", start3);
		    	    	    		    
		    	    	    		    
		    	    	    		    // A missing marker makes indexOf return -1, so start
		    	    	    		    // equals the marker length minus one; any other value
		    	    	    		    // means the marker was found.
		    	    	    		    if( start != farbeinfo.length()-1){
		    	    	    		    	farbe=tempString.substring(start, ende);
		    	    	    		    }
		    	    	    		    
		    	    	    		    if( start3 != anminfo.length()-1){
		    	    	    		    	anmerkung=tempString.substring(start3, ende2);
		    	    	    		    }
		    	    	    		    
		    	    	    		    // Without a room, the room falls back to kalendervon up to
		    	    	    		    // its first space; with no space there, subSequence throws
		    	    	    		    // and the parse returns null.
		    	    	    		    if (raumstring.equals("")){raumstring=kalendervon.subSequence(0, kalendervon.indexOf(" ")).toString();}
	    		    			    		  
	    		    			    		
		    	    	    		    List<String> lesson = new ArrayList<String>();
		    	    	    		    
		    	    	    		    lesson.add(textstring);
		    	    	    		    lesson.add(lehrerstrings);
		    	   		    			lesson.add(klassestring);
		    	    	    		    lesson.add(raumstring);
		    	    	    		    
		    	    	    		    // Pads the period to two digits: 3 gives "03", 12 gives
		    	    	    		    // "012" and then "12".
		    	    	    		    String s = String.valueOf(count);
		    	    	    		    s="0"+s;
		    	    	    		    int n = 2;
		    	    	    		    s=s.substring(s.length()-n);
		    	    	    		    
		    	    	    		    lesson.add(s);
		    	    	    		    lesson.add(Datumg);
		    	    	    		    lesson.add(farbe);
		    	    	    		    lesson.add(anmerkung);
		    	    	    		    
		    	    	    		    String sticky="no";
		    	    	    		    if(tempString.contains("sticky.png")){
		    	    	    		    	sticky="yes";
		    	    	    		    }
		    	    	    		    
		    	    	    		    lesson.add(sticky);
		    	    	    		    
		    	    	    		    
		    	    	    		    
		    	    	    		    // Inserting at dim1+1 appends the row.
		    	    	    		    templist.add(dim1+1, lesson);
		    	    	    		    dim1++;
		                                   
		    		    			}
		    		    			
		    		    			

		    		    		}while(true);
		    		    		

		    		    		
    		    			}
    		    			
						
    		    		}
    		    		
    		      }

    		reader.close();
    		

			} catch(Exception e){e.printStackTrace(); reader.close(); return null;}

    		// merge consecutive identical lessons into one entry
    		int h=0;
    		while (h<dim1){
    			

	    		
	    		// Rows merge when all fields except period and note match and the first row's last
	    		// period plus one equals the next row's period.
	    		if (
	    		
	    		(templist.get(h).get(0).equals( templist.get(h+1).get(0)))&&
	    		(templist.get(h).get(1).equals( templist.get(h+1).get(1)))&&
	    		(templist.get(h).get(2).equals( templist.get(h+1).get(2)))&&
	    		(templist.get(h).get(3).equals( templist.get(h+1).get(3)))&&
	    		(templist.get(h).get(5).equals( templist.get(h+1).get(5)))&&
	    		(templist.get(h).get(6).equals( templist.get(h+1).get(6)))&&
	    		(Integer.parseInt( templist.get(h).get(4).substring(templist.get(h).get(4).length()-2)) + 1 == Integer.parseInt(templist.get(h+1).get(4)))&&
	    		(templist.get(h).get(8).equals( templist.get(h+1).get(8)))
	    		
	    		){
	    			
	    			
	    			// "03" and "04" become "03-04"; notes are joined with "@".
	    			templist.get(h).set(4, templist.get(h).get(4)+ "-"+templist.get(h+1).get(4));
	    			templist.get(h).set(7, templist.get(h).get(7)+ "@"+templist.get(h+1).get(7));
	    			templist.remove(h+1);
	    			
	    			dim1=dim1-1;
	    			// Stepping back cancels the increment below, so the merged row is compared
	    			// again, letting "03-04" absorb "05".
	    			h=h-1;
	    			
	    		}
	    		
	    		
	    		h=h+1;
    		}
    			
    		
    		// group lessons of the same date into one day
    		h=0;
    		
    		// Each pass starts a new day at h and takes following rows while their date string
    		// equals the previous row's.
    		while(h<=dim1){
    			
    			
		        SimpleDateFormat sdf;
		    	sdf = new SimpleDateFormat("dd.MM.yyyy");
		    	
		    	Parent_n p2 = new Parent_n();
    			
    			List<List<String>> tempknd=new ArrayList<List<String>>();

	    		tempknd.add(templist.get(h));
	    		h=h+1;
	    		if (h<templist.size()){
				    		    		do{    				    			

						if (templist.get(h-1).get(5).equals(templist.get(h).get(5))){

							tempknd.add(templist.get(h));
							h=h+1;
							
						}
						else{ break;}
	    		}while (h<templist.size());}

	    		    		// The title converts the group's date string from three
	    		    		// space-separated tokens into dd.MM.yyyy, dropping the first token's
	    		    		// last character and mapping the second through utilities.Monat.
	    		    		String top = templist.get(h-1).get(5);
	    		    		StringTokenizer tokenizer = new StringTokenizer(top, " ");
	    		    	    String Tag = tokenizer.nextToken();
	    					String Tag2 = Tag.substring(0, Tag.length()-1)+".";
	    					Tag2 = Tag2 + utilities.Monat(tokenizer.nextToken())+ ".";
	    					Tag2 = Tag2 + tokenizer.nextToken();
	    					
	    					// A parse failure leaves this day without a title, which later breaks
	    					// the date comparisons in the query methods.
	    					try {p2.setTitle(sdf.parse(Tag2));} catch (Exception e){e.printStackTrace();};
    					    					
    		    	p2.setArrayChildren(tempknd);
		    		kalender.add(p2);
    		}
    		
   		
        } catch (IOException e){e.printStackTrace(); return null;}
        
        
        
		// An empty file or one without rows gives an empty list, not null.
		return kalender;

	}

}
