/*
 * Reads a timetable saved as HTML in the app's files directory and shows it as a calendar split
 * into days. onCreateView must run first: it sets main, cont, kalender_frame, x and y, which
 * ListViewer and the navigation methods use. ListViewer turns each table row into a nine-field
 * cell, joins back-to-back identical lessons, groups the cells into one Parent per day and passes
 * them to Kalender_2_Adapter with viewedDate. back and forward move viewedDate by one week and ask
 * the adapter again. The flags main.configchance and MainActivity.downloading are shared with the
 * activity.
 */
package at.DS.mobilecis;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import java.util.List;
import java.util.StringTokenizer;

public class KalenderFragment_2 extends Fragment 
{
	/**
	 * Argument key; the list under it needs at least three entries: index 0 path, index 1 file
	 * name, index 2 title.
	 */
	public static final String ARG_infos = "infos";
	/**
	 * Only one adapter exists per fragment instance; because the instance is retained, it and
	 * viewedDate survive configuration changes.
	 */
	private final Kalender_2_Adapter Kadapt = new Kalender_2_Adapter();
	private Context cont;
	private MainActivity main;
	ArrayList<String> infos;
	private FrameLayout kalender_frame;
	private Date viewedDate;
	/**
	 * Scroll position passed to the adapter on the first display; onCreateView resets both to -1,
	 * and later week changes use the adapter's own scroll values.
	 */
	int x,y;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		// Keeping the instance keeps viewedDate, so a rebuilt view stays on the week being viewed
		// instead of jumping back to today.
		setRetainInstance( true );
		
		View rootView = inflater.inflate(R.layout.kalender_2_frame,container, false); 
		
		Bundle args = getArguments(); 
		ArrayList<String> infoList = args.getStringArrayList(ARG_infos);
		 
		String path = infoList.get(0);
		String orig = infoList.get(1);
		orig = orig.replace("/","-"); //Dateiname ohne Schrägstriche
		String title = infoList.get(2);
		
		main = ((MainActivity)getActivity());
		main = (MainActivity) getActivity();
		
		x = -1;
		y = -1;
		
		kalender_frame = (FrameLayout) rootView.findViewById(R.id.kalender_2);
		
		getActivity().getSharedPreferences("Settings",Context.MODE_PRIVATE);
		cont = getActivity();
		ListViewer(path,orig,title);	  
		
		// Cleared once the calendar is built; onConfigurationChanged sets it to true again.
		main.configchance=false;
		
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		main.configchance=true;
	}
	
	void getRoomColors()
	{
		this.Kadapt.getRoomColors(null);
	}
	
	/**
	 * Maps lesson numbers 1 to 16 to start times, and anything else to "". A leading zero parses
	 * fine: "03" gives 3, so "09:40". Text that is not a number throws NumberFormatException.
	 */
	String StundeAnfang(String stunde)
	{
		
		switch(Integer.parseInt(stunde))
		{
			case 1: 
				return "08:00";
			case 2:  
				return "08:45";
			case 3:  
				return "09:40";
			case 4:  
				return "10:25";
			case 5:  
				return "11:20";
			case 6:  
				return "12:05";
			case 7:  
				return "12:50";
			case 8:  
				return "13:35";
			case 9:  
				return "14:30";
			case 10: 
				return "15:15";
			case 11: 
				return "16:10";
			case 12:
				return "16:55";
			case 13: 
				return "17:50";
			case 14: 
				return "18:35";
			case 15: 
				return "19:30";
			case 16: 
				return "20:15";
		}
		return "";
	}
	
	/**
	 * Gives the end time, 45 minutes after the matching start: "16" gives "21:00", and
	 * out-of-range numbers give "".
	 */
	String StundeEnde(String stunde)
	{
		switch(Integer.parseInt(stunde))
		{
			case 1: 	
				return "08:45";
			case 2: 	
				return "09:30";
			case 3: 	
				return "10:25";
			case 4: 	
				return "11:10";
			case 5: 	
				return "12:05";
			case 6: 	
				return "12:50";
			case 7: 	
				return "13:35";
			case 8: 	
				return "14:20";
			case 9: 	
				return "15:15";
			case 10: 	
				return "16:00";
			case 11: 	
				return "16:55";
			case 12: 	
				return "17:40";
			case 13: 	
				return "18:35";
			case 14: 	
				return "19:20";
			case 15: 	
				return "20:15";
			case 16: 	
				return "21:00";
		}
		return "";
	}
	
	/**
	 * Accepts both English and German three-letter month abbreviations and returns a two-digit
	 * month, or "" when none match.
	 */
	String Monat(String monat)
	{
		if(monat.equals("Jan")) return "01";
		if(monat.equals("Jän")) return "01";
		if(monat.equals("Feb")) return "02";
		if(monat.equals("Mar")) return "03";
		if(monat.equals("Mär")) return "03";
		if(monat.equals("Apr")) return "04";
		if(monat.equals("May")) return "05";
		if(monat.equals("Mai")) return "05";
		if(monat.equals("Jun")) return "06";
		if(monat.equals("Jul")) return "07";
		if(monat.equals("Aug")) return "08";
		if(monat.equals("Sep")) return "09";		
		if(monat.equals("Oct")) return "10";
		if(monat.equals("Okt")) return "10";
		if(monat.equals("Nov")) return "11";
		if(monat.equals("Dec")) return "12";
		if(monat.equals("Dez")) return "12";
		return "";
	}
	
	void ListViewer(String path,String orig,String title)
	{	
		//Den Dateiinhalt als Text lesen
		File file;	      
		// The file is looked up by the dash-replaced name inside the app's files directory.
		file = new File(this.main.getFilesDir(), orig); 
		
		Calendar today = Calendar.getInstance();
		
		DateFormat formatbase      = new SimpleDateFormat("dd.MM.yyyy");
		DateFormat formatWithMonth = new SimpleDateFormat("EE dd.MM.yyyy");
		DateFormat formatTime      = new SimpleDateFormat("HH:mm:ss");
		
		// Formatting today and parsing it back gives today at midnight, so dt can equal the dates
		// parsed from the day headings below.
		String currdate = formatbase.format(today.getTime());
		formatTime.format(today.getTime());
		
		List<List<String>> data = new ArrayList<List<String>>();
		
		Date dt;
		try {
			dt = formatbase.parse(currdate);
		} catch (ParseException e) {
			e.printStackTrace();
			dt = null;
		}
		
		// Set once any line has been handled, even one that failed. This lets the end of the
		// method tell an empty file from one with no lessons.
		boolean read = false;
		
		try {
			///DATEI EINLESEN
			BufferedReader br = new BufferedReader(new FileReader(file));
			String value;
			//Lese die Datei Linie für Linie bis alle gelesen sind 
			while((value = br.readLine()) != null)
			{
				try {
					if(value.contains("<tr><td>"))
					{	
						//Nun das Datum für die Ueberschrift
						int first = value.indexOf("<br>")+4;	    
						int goal = value.indexOf("<br>",first);	 
						
						if(first < goal)
						{
							String Ueberschrift = value.substring(first,goal);
							
							//Einlesen der Zeilen bis zum Zeilenende der Tabelle
							int z = 0;	// Stundennummer
							// Reads rows until "</tr>". z counts every row, including empty "<td
							// valign" slots, so it is the lesson number by position.
							while(true)
							{
								value = br.readLine();
								if(value.indexOf("</tr>") != -1) 
									break;
								
								z++;
								if(value.contains("<td valign"))
									continue;	
								
								List<String> Zelle = new ArrayList<String>();
								
								// 1.Spalte(Datum)
								int first0 = value.indexOf("#\">")+3;
								int goal0 = value.indexOf("<",first0);
								String datum = value.substring(first0,goal0);
								
								//Texte zwischen den Tags samt den folgenden 4 Zeichen sammeln
								List<String> Stunde = new ArrayList<String>();
								int colNum = -1;
								int goal2 = goal0;
								// Collects, for each '>', the text up to the next '<' plus that
								// '<' and three more characters. For example, ">Mathe</A>" gives
								// "Mathe</A". The loop ends when no '<' is left, because goal2
								// becomes 3.
								while(true)
								{
									int first2 = value.indexOf(">",goal2)+1;
									goal2 = value.indexOf("<",first2)+4;
									if(goal2 < first2)
										break;
									colNum++;
									Stunde.add(value.substring(first2,goal2));
								}
								
								//Nun wird Fach, Typ und Raum eingelesen
								String fach = "";
								String type = "";
								String rooms = "";
								boolean link = false;
								for(int k = 0; k <= colNum; k++)
								{
									String tag = Stunde.get(k);
									String text = tag.substring(0,tag.length()-4);
									// Entries that are only a tag, with empty text, are skipped.
									// Text followed by an "<A c" anchor makes the next text go
									// onto the date. Text of three non-digits and a hyphen is a
									// type. Text without a room keyword is the subject. Everything
									// else is a room. Repeated values are joined with "/ ".
									if(!tag.equals("<DIV") && !tag.equals("</A>") && !tag.equals("</DI") && !tag.equals("</td"))
									{
										if(tag.contains("<A c"))
										{
											link = true;
										}
										else if(link)
										{
											datum = datum+"/ "+text;
											link = false;
										}
										else if(text.matches("\\D{3}-\\w*\\s*"))
										{
											if(type.equals(""))
												type = text;
											else
												type = type+"/ "+text;
										}
										else if(!text.contains("Aula") && !text.contains("BR") && !text.contains("Bro")
												&& !text.contains("DUMMY") && !text.contains("EDV") && !text.contains("EXKURSION")
												&& !text.contains("EXTERN") && !text.contains("EXT_TGM-LAB") && !text.contains("HS")
												&& !text.contains("LAB") && !text.contains("SEM") && !text.contains("UEB"))
										{
											if(fach.equals(""))
												fach = text;
											else
												fach = fach+"/ "+text;
										}
										else if(rooms.equals(""))
										{
											rooms = text;
										}
										else
										{
											rooms = rooms+"/ "+text;
										}
									}
								}
								
								// Each offset is the length of the searched prefix, so a match
								// points just past it and a miss gives 25 or 21.
								int colorStart = value.indexOf("style=\"background-color: #")+26;
								int colorEnd = value.indexOf(";",colorStart);
								int links = value.indexOf("onClick=\"window.open('")+22;
								int linke = value.indexOf("'",links);
								
								String colorCode="";
								if(colorStart!=25)    //-1+26	
									colorCode=value.substring(colorStart,colorEnd);
								
								String LINKCode="";
								if(links!=21)    //-1+22	
									LINKCode=value.substring(links,linke);
								
								// With no room found, the first word of the title is used. A title
								// without a space throws here, and the catch below handles it.
								if(rooms.equals(""))
									rooms = title.substring(0,title.indexOf(" "));
								
								String sticktx="no";
								if(value.contains("sticky.png"))
									sticktx="yes";	            			
								
								// Keeps the last two characters: z = 3 gives "03", and z = 12
								// gives "012", so "12".
								String stunde = "0"+z;
								// Cell layout: 0 date, 1 subject, 2 type, 3 rooms, 4 lesson, 5
								// heading, 6 colour, 7 link, 8 sticky flag.
								Zelle.add(datum);
								Zelle.add(fach);
								Zelle.add(type);
								Zelle.add(rooms);
								Zelle.add(stunde.substring(stunde.length()-2));
								Zelle.add(Ueberschrift);	
								Zelle.add(colorCode);	
								Zelle.add(LINKCode);
								Zelle.add(sticktx);
								
								data.add(Zelle);
							}
						}
					}
					read=true;
				} catch (Exception e1) {
					e1.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.ERROR_Listviewer)	
						.setTitle(R.string.ERROR_TITLE);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();            	   	           	   
						} 
					});               			
					builder.create().show();
					read=true;
				}
			}
			
			br.close();
			
			//Aufeinanderfolgende Stunden mit gleichem Inhalt zusammenfassen
			for(int i = 1; i < data.size(); i++)
			{
				// Only the last two characters of prev's lesson are compared, so an already joined
				// "03-04" followed by "05" gives 4 - 5 = -1 and becomes "03-04-05". Links are
				// joined with "@" and are not compared. The i-- checks the next cell against the
				// grown prev.
				List<String> prev = data.get(i-1);
				List<String> curr = data.get(i);
				
				if(prev.get(0).equals(curr.get(0))
						&& prev.get(1).equals(curr.get(1))
						&& prev.get(2).equals(curr.get(2))
						&& prev.get(3).equals(curr.get(3))
						&& prev.get(5).equals(curr.get(5))
						&& prev.get(6).equals(curr.get(6))
						&& -1 == Integer.parseInt(prev.get(4).substring(prev.get(4).length()-2,prev.get(4).length())) - Integer.parseInt(curr.get(4))
						&& prev.get(8).equals(curr.get(8)))
				{
					prev.set(4,prev.get(4)+"-"+curr.get(4));
					prev.set(7,prev.get(7)+"@"+curr.get(7));
					data.remove(i);
					i--;
				}
			}
			
			if(data.size()>0)
			{
				final String pause = "keine Pause!!!";
				
				ArrayList<Parent> p = new ArrayList<Parent>(); 
				ArrayList<String> c = new ArrayList<String>(); 
				
				int childrenIndex = 0;  
				
				Date dt2 = null;
				
				//Einträge nach Tagen gruppieren
				for(int i=0; i <= data.size()-1;i++)
				{
					Parent parent = new Parent(); 	
					
					//Datum des vorherigen Eintrags
					String prevdate;
					if(i != 0)
					{
						// Builds a day key: the first heading token without its last character,
						// then the month number, then the third token. Consecutive cells with
						// equal keys belong to the same day.
						StringTokenizer datumte = new StringTokenizer(data.get(i-1).get(5)," ");
						String day = datumte.nextToken();
						prevdate = day.substring(0,day.length()-1)+Monat(datumte.nextToken())+datumte.nextToken();
					}
					else
					{
						prevdate = null;
					}
					
					try {
						StringTokenizer datumte = new StringTokenizer(data.get(i).get(5)," ");
						String day = datumte.nextToken();
						String usedate = day.substring(0,day.length()-1)+Monat(datumte.nextToken())+datumte.nextToken();
						
						if(usedate.equals(prevdate))
						{
							//Gleicher Tag: Eintrag zum aktuellen Tag hinzufügen
							String[] stunden = data.get(i).get(4).split("-");
							data.get(i-1).get(4).split("-");
							StundeAnfang(stunden[0]);
							
							// Each child is one "|"-separated string: "1", lesson, date, subject,
							// type, rooms, colour, link, sticky.
							String entry = "1|"+data.get(i).get(4)+"|"+data.get(i).get(0)+"|"+data.get(i).get(1)+"|"+data.get(i).get(2)+
									"|"+data.get(i).get(3)+"|"+data.get(i).get(6)+"|"+data.get(i).get(7)+"|"+data.get(i).get(8);
							
							if(childrenIndex-1 < 0)
							{
								if(!pause.equals("keine Pause!!!"))
								{
									c.add(pause);
									childrenIndex++;
								}
								c.add(entry);
								childrenIndex++;
							}
							else if(!c.get(childrenIndex-1).equals(entry))
							{
								if(!pause.equals("keine Pause!!!"))
								{
									c.add(pause);
									childrenIndex++;
								}
								c.add(entry);
								childrenIndex++;
							}
						}
						else
						{
							if(i != 0)
							{
								//Neuer Tag: vorherigen Tag abschließen
								datumte = new StringTokenizer(data.get(i-1).get(5)," ");
								day = datumte.nextToken();
								String prevdatum = day.substring(0,day.length()-1)+"."+Monat(datumte.nextToken())+"."+datumte.nextToken();
								try {
									dt2 = formatbase.parse(prevdatum);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								if(dt.equals(dt2))
								{
									String[] stunden = data.get(i).get(4).split("-");
									String E_time = StundeEnde(stunden[stunden.length-1])+":00";
									try {
										formatTime.parse(E_time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								
								parent.setTitle(formatWithMonth.format(dt2));
								parent.setArrayChildren(c);
								p.add(parent); 
								childrenIndex = 0;
							}
							else
							{
								new StringTokenizer(data.get(i).get(5)," ");
							}
							
							// A fresh list is started, so the Parent just added keeps its own
							// children.
							c = new ArrayList<String>();
							StundeAnfang(data.get(i).get(4).split("-")[0]);
							
							String entry = "1|"+data.get(i).get(4)+"|"+data.get(i).get(0)+"|"+data.get(i).get(1)+"|"+data.get(i).get(2)+
									"|"+data.get(i).get(3)+"|"+data.get(i).get(6)+"|"+data.get(i).get(7)+"|"+data.get(i).get(8);
							
							if(childrenIndex-1 < 0)
							{
								c.add(entry);
								childrenIndex++;
							}
							else if(!c.get(childrenIndex-1).equals(entry))
							{
								c.add(entry);
								childrenIndex++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//Letzter Eintrag: den letzten Tag abschließen
					if(i == data.size()-1)
					{
						try {
							StringTokenizer datumte = new StringTokenizer(data.get(i).get(5)," ");
							String day = datumte.nextToken();
							String lastdatum = day.substring(0,day.length()-1)+"."+Monat(datumte.nextToken())+"."+datumte.nextToken();
							try {
								dt2 = formatbase.parse(lastdatum);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							if(dt.equals(dt2))
							{
								String[] stunden = data.get(i).get(4).split("-");
								String E_time = StundeEnde(stunden[stunden.length-1])+":00";
								try {
									formatTime.parse(E_time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							
							Parent lastParent = new Parent();
							lastParent.setTitle(formatWithMonth.format(dt2));
							lastParent.setArrayChildren(c);
							p.add(lastParent);
							childrenIndex = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				///Adapter für das ELEMENT
				Kadapt.set(p,p.size(),cont,kalender_frame);
				// A retained instance keeps its viewed week; only the first build starts at today.
				if(viewedDate==null)
					viewedDate = today.getTime();
				this.Kadapt.get(viewedDate, this.x,this.y);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			// Reached when the file cannot be opened or read; path, orig and title go with the
			// message.
			main.showMessage(getResources().getString(R.string.ERROR_TITLE),getResources().getString(R.string.couldntread),path,orig,title,"yes","");
		}
		
		// A file that cannot be read has had its message above.
		if(data.size()==0 && file.canRead())
		{
			// read stays false only when the file had no lines, which gets the download error. A
			// file with lines but no parsed lessons gets the no-entries message.
			if(!read)
				main.showMessage(getResources().getString(R.string.ERROR_TITLE),getResources().getString(R.string.ERROR_DOWNLOAD_MESSAGE),path,orig,title,"yes","");
			else
				main.showMessage(getResources().getString(R.string.ERROR_TITLE),getResources().getString(R.string.noEntrys),path,orig,title,"yes","");
		}
		
		main.setTitle(title);
		// The title and the downloading flag are reset after every run, whatever the outcome.
		MainActivity.downloading = false;
	}
	
	/**
	 * Moves the view back seven days and passes the adapter's current scroll, so the position on
	 * screen is kept.
	 */
	public void back()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.viewedDate);
		cal.add(Calendar.DAY_OF_YEAR, -7);
		this.viewedDate = cal.getTime();
		this.Kadapt.get(viewedDate, this.Kadapt.getScrollX(), this.Kadapt.getScrollY());
	}

	/**
	 * Same as back, but seven days ahead.
	 */
	public void forward()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.viewedDate);
		cal.add(Calendar.DAY_OF_YEAR, +7);
		this.viewedDate = cal.getTime();
		this.Kadapt.get(viewedDate, this.Kadapt.getScrollX(),this.Kadapt.getScrollY());
	}
}
