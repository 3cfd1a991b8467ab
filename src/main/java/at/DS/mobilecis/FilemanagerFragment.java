/*
 * Shows the contents of a Downloads folder under the app's private files directory as a list. The
 * user can browse into subfolders with back and forward history, open files in other apps,
 * long-press entries to select them and create new folders. Two histories are kept, a normal one
 * and one used only while paste mode is on; each is a list of paths with a 1-based depth pointer
 * to the current entry. Filemanager_Head_Fragment, found by the tag "first_head", shows the
 * current path and the Cut, Discard, New and Paste buttons, which this class hides and shows. That
 * header in turn reads and writes this fragment's package-private fields to run cut, paste and
 * delete. Selections are stored as list positions, so they belong to the folder that was listed
 * when they were made.
 */
package at.DS.mobilecis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilemanagerFragment extends Fragment
{
    private MainActivity main;
    private View rootView;
    /**
     * True from a long press until the next item click, which it swallows.
     */
    private boolean longclick;
    /**
     * 1-based index of the current folder in visitedList; entries after it are the forward
     * history. E.g. depth 2 of [Downloads, Downloads/a, Downloads/a/b] shows Downloads/a.
     */
    int visitdepth;
    /**
     * Same pointer for visitedListpaste, used instead of visitdepth while paste is true.
     */
    int visitdepthpaste;
    /**
     * List positions of long-pressed entries as decimal strings, e.g. "3"; replaced with a new
     * empty list each time a folder is shown.
     */
    List<String> selected;
    List<String> visitedList;
    List<String> visitedListpaste;
    /**
     * True between Cut and Paste in the header; meanwhile navigation uses the paste history and
     * long presses do not select.
     */
    boolean paste;

    public FilemanagerFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps the fragment object across configuration changes so its fields survive, but this
        // method still runs again and rebuilds the histories below, which returns the view to the
        // root folder.
        setRetainInstance(true);
        main=(MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.filemanager_n, container, false);
        File downloads = new File(main.getFilesDir() + "/Downloads");
        // Creating the root first means listFiles on it does not return null and show the
        // unavailable row.
        checkAndCreateDirectory(downloads);
        visitedList = new ArrayList<>();
        visitdepth = 1;
        visitedListpaste = new ArrayList<>();
        visitdepthpaste = 1;
        selected = new ArrayList<>();
        // The paste history is seeded with the root folder in paste mode (Cut seeds it otherwise);
        // the normal one always is, as New and Paste read it even in paste mode.
        if(paste)
            visitedListpaste.add(downloads.getPath());
        visitedList.add(downloads.getPath());
        ShowFiles(downloads);
        return rootView;
    }

    /**
     * Steps one entry back in whichever history is active and shows that folder; at depth 1 (the
     * root) it does nothing. The entry is kept in the list, so forward can return to it.
     */
    void back()
    {
        if(paste)
        {
            if(visitdepthpaste>1)
            {
                visitdepthpaste--;
                File openfile = new File(visitedListpaste.get(visitdepthpaste - 1));
                ShowFiles(openfile);
            }
        }
        else
        {
            if(visitdepth>1)
            {
                visitdepth--;
                File openfile = new File(visitedList.get(visitdepth - 1));
                ShowFiles(openfile);
            }
        }
    }

    /**
     * Steps forward again after back, as long as the pointer is below the history size; right
     * after opening a folder nothing is ahead, since opening truncates the history.
     */
    void forward()
    {
        if(paste)
        {
            if(visitdepthpaste<visitedListpaste.size())
            {
                visitdepthpaste++;
                File openfile = new File(visitedListpaste.get(visitdepthpaste - 1));
                ShowFiles(openfile);
            }
        }
        else
        {
            if(visitdepth<visitedList.size())
            {
                visitdepth++;
                File openfile = new File(visitedList.get(visitdepth - 1));
                ShowFiles(openfile);
            }
        }
    }

    /**
     * Asks for a name, creates a folder with it in the current folder of the normal history, then
     * refreshes the list. If the name already exists the dialog is shown again with the title
     * new3. An empty name resolves to the current folder itself, which exists, so it also asks
     * again. The argument is used only as the title.
     */
    void NewDialog(int ressource)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setTitle(ressource);
        final EditText input = new EditText(main);
        builder.setView(input);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                File file=new File(visitedList.get(visitdepth - 1),input.getText().toString());
                if(!file.exists()) {
                    // mkdirs also creates missing parents, so a name containing slashes creates
                    // nested folders.
                    file.mkdirs();
                    ShowFiles(new File(visitedList.get(visitdepth - 1)));
                }
                else NewDialog(R.string.new3);
            }
        });
        builder.show();
    }

    /**
     * Lists the folder's entries as full paths in a new adapter, updates the header path and
     * reattaches the click listeners. Every navigation, refresh and mode change goes through here.
     * It also drops the current selection, since positions apply only to the listing they were
     * taken from.
     */
    void ShowFiles(File folder)
    {
        List<String> files = new ArrayList<>();
        File[] filenames = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable. That case and an empty
        // folder each show one text row instead of paths, which the handlers skip as long as it
        // names no existing file or directory.
        if (filenames != null)
        {
            if (filenames.length > 0)
            {
                for (int i = 0; i < filenames.length; i++)
                    files.add(filenames[i].getPath());
            }
            else files.add(getString(R.string.empty));
        }
        else files.add(getString(R.string.not_available));
        final FilemanagerAdapter adapter = new FilemanagerAdapter(main, files);
        final ListView lv = (ListView) rootView.findViewById(R.id.list);
        lv.setAdapter(adapter);
        String path=folder.getPath();
        // Errors while updating the header are swallowed, so the list still gets its listeners
        // below.
        try {
            final Filemanager_Head_Fragment fr = ((Filemanager_Head_Fragment) getFragmentManager().findFragmentByTag("first_head"));
            if(fr!=null)
            {
                // Shows the path from "Downloads" on, e.g. <files>/Downloads/a gives Downloads/a.
                // The post runs after layout so the scroll view can jump to its right end, keeping
                // the deepest folder visible.
                fr.folder.setText(path.substring(path.indexOf("Downloads")));
                fr.Scroll.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fr.Scroll.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }
        catch (Exception e) {}
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view,
                                                              int position, long id) {
                                          if (!longclick)
                                          {
                                              String str = (String)lv.getItemAtPosition(position);
                                              File openfile = new File(str);
                                              if (openfile.isDirectory())
                                              {
                                                  if(paste)
                                                  {
                                                      // Drops any forward entries past the current depth
                                                      // before appending the new folder. E.g. history [D,
                                                      // D/a, D/b] at depth 2 opening D/a/x removes D/b,
                                                      // sets depth 3 and gives [D, D/a, D/a/x].
                                                      for(int i=visitedListpaste.size()-1;i>=visitdepthpaste;i--)
                                                          visitedListpaste.remove(i);
                                                      visitdepthpaste = visitdepthpaste + 1;
                                                      visitedListpaste.add(str);
                                                  }
                                                  else
                                                  {
                                                      for(int i=visitedList.size()-1;i>=visitdepth;i--)
                                                          visitedList.remove(i);
                                                      visitdepth = visitdepth + 1;
                                                      visitedList.add(str);
                                                  }
                                                  ShowFiles(openfile);
                                              }
                                              else if (openfile.isFile())
                                              {
                                                  Intent intent = new Intent();
                                                  intent.setAction(Intent.ACTION_VIEW);
                                                  // The file is shared as a FileProvider content URI
                                                  // under the authority package name plus ".provider",
                                                  // with read permission granted to the receiving app.
                                                  // The MIME type is looked up from the text after the
                                                  // first dot, e.g. "photo.jpg" gives "jpg".
                                                  intent.setDataAndType(FileProvider.getUriForFile(main, main.getApplicationContext().getPackageName() + ".provider", openfile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(openfile.getName().substring(openfile.getName().indexOf(".") + 1)));
                                                  intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                  // When no app can handle the intent, startActivity
                                                  // throws and a snackbar reports that the file can't
                                                  // be opened.
                                                  try
                                                  {
                                                      startActivity(intent);
                                                  }
                                                  catch (Exception e)
                                                  {
                                                      e.printStackTrace();
                                                      Snackbar.make(getActivity().findViewById(R.id.drawer_layout), R.string.cant_open, Snackbar.LENGTH_LONG).show();
                                                  }
                                              }
                                          }
                                          else longclick = false;
                                      }
                                  }
        );
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                          @Override
                                          public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                                         int position, long id)
                                          {
                                              File file = new File((String) lv.getItemAtPosition(position));
                                              // Selection works only outside paste mode and on
                                              // real entries, not on the placeholder row.
                                              if (!paste && (file.isDirectory() || file.isFile()))
                                              {
                                                  longclick = true;
                                                  boolean is_in_selected = false;
                                                  int num = -1;
                                                  int selectedamount = selected.size();
                                                  // Looks for the position among the selected ones;
                                                  // toggling keeps each position in the list at most
                                                  // once.
                                                  for (int i = 0; i < selectedamount; i++)
                                                  {
                                                      if (selected.get(i).equals("" + position))
                                                      {
                                                          is_in_selected = true;
                                                          num = i;
                                                      }
                                                  }
                                                  //if selected contains position
                                                  if (is_in_selected)
                                                  {
                                                      //remove it from selected
                                                      selected.remove(num);
                                                      // The row's background marks the selection;
                                                      // ShowFiles rebuilds the list and clears selected
                                                      // together, so the two stay in step.
                                                      view.setBackgroundResource(R.color.white);
                                                      // With nothing selected, the header goes back to
                                                      // offering only New.
                                                      if (selected.size() == 0)
                                                      {
                                                          final Filemanager_Head_Fragment fr = ((Filemanager_Head_Fragment) getFragmentManager().findFragmentByTag("first_head"));
                                                          if (fr != null)
                                                          {
                                                              fr.Cut.setVisibility(View.GONE);
                                                              fr.Discard.setVisibility(View.GONE);
                                                              fr.New.setVisibility(View.VISIBLE);
                                                              fr.Paste.setVisibility(View.GONE);
                                                          }
                                                      }
                                                  }
                                                  else
                                                  {
                                                      //else add it to selected
                                                      selected.add("" + position);
                                                      view.setBackgroundResource(R.color.accent_green);
                                                      final Filemanager_Head_Fragment fr = ((Filemanager_Head_Fragment) getFragmentManager().findFragmentByTag("first_head"));
                                                      if (fr != null)
                                                      {
                                                          // Any selection offers Cut and Discard and hides
                                                          // New.
                                                          fr.Cut.setVisibility(View.VISIBLE);
                                                          fr.Discard.setVisibility(View.VISIBLE);
                                                          fr.New.setVisibility(View.GONE);
                                                          fr.Paste.setVisibility(View.GONE);
                                                      }
                                                  }
                                              }
                                              // Not consuming the long press lets the list also
                                              // deliver a click when the finger lifts; longclick
                                              // makes that click only clear the flag.
                                              return false;
                                          }
                                      }
        );
        // A new list rather than clear(), so the reference the header takes at Cut keeps the cut
        // positions while paste mode shows other folders.
        selected = new ArrayList<>();
        // In paste mode the header keeps Paste visible; otherwise any folder shown starts with no
        // selection and only New.
        if (!paste)
        {
            try
            {
                final Filemanager_Head_Fragment fr = ((Filemanager_Head_Fragment) getFragmentManager().findFragmentByTag("first_head"));
                if (fr != null)
                {
                    fr.Cut.setVisibility(View.GONE);
                    fr.Discard.setVisibility(View.GONE);
                    fr.New.setVisibility(View.VISIBLE);
                    fr.Paste.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {}
        }
    }

    private static void checkAndCreateDirectory(File dirName)
    {
        // mkdirs also creates any missing parent folders.
        if (!dirName.exists())
            dirName.mkdirs();
    }
}
