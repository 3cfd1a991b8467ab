/*
 * Header bar above the file list: it shows the current path in a horizontal scroll view and holds
 * Back, Forward, Cut, Paste, Discard and New buttons that drive the FilemanagerFragment tagged
 * "first". Cut takes over the fragment's selected positions and starts paste mode at the root
 * folder. Paste then moves those entries out of the folder where they were chosen, which is still
 * the current entry of the normal history, into the current folder of the paste history, and ends
 * paste mode. Discard deletes the selected entries after confirmation, and New opens the
 * fragment's folder dialog. Cut must come before Paste, which reads the list that Cut stored.
 */
package at.DS.mobilecis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Filemanager_Head_Fragment extends Fragment {
    private MainActivity main;
    /**
     * The path text and scroll view are written by FilemanagerFragment.ShowFiles; both classes
     * show and hide the four buttons.
     */
    TextView folder;
    ImageButton Cut;
    ImageButton Discard;
    ImageButton New;
    ImageButton Paste;
    HorizontalScrollView Scroll;
    /**
     * The positions chosen before Cut, read by Paste.
     */
    private List<String> selectedpaste;
    /**
     * Copied from the fragment at each Paste or Discard and used only within that click.
     */
    private List<String> visitedList;
    private int visitdepth;

    public Filemanager_Head_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = (MainActivity) getActivity();
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.filemanager_head, container, false);
        // The same root folder that FilemanagerFragment creates and lists.
        final File Downloads = new File(main.getFilesDir() + "/Downloads");
        folder = (TextView) rootView.findViewById(R.id.folder);
        Cut = (ImageButton) rootView.findViewById(R.id.Cut);
        Discard = (ImageButton) rootView.findViewById(R.id.Discard);
        New = (ImageButton) rootView.findViewById(R.id.New);
        Paste = (ImageButton) rootView.findViewById(R.id.Paste);
        // Starts with only New visible, matching an empty selection.
        Cut.setVisibility(View.GONE);
        Discard.setVisibility(View.GONE);
        New.setVisibility(View.VISIBLE);
        Paste.setVisibility(View.GONE);
        Scroll = (HorizontalScrollView) rootView.findViewById(R.id.scrollview);
        rootView.findViewById(R.id.Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilemanagerFragment fr = ((FilemanagerFragment) getFragmentManager().findFragmentByTag("first"));
                fr.back();
            }

        });
        rootView.findViewById(R.id.Forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilemanagerFragment fr = ((FilemanagerFragment) getFragmentManager().findFragmentByTag("first"));
                fr.forward();
            }

        });
        Cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Paste stays visible until the move is done.
                Cut.setVisibility(View.GONE);
                Discard.setVisibility(View.GONE);
                New.setVisibility(View.GONE);
                Paste.setVisibility(View.VISIBLE);
                FilemanagerFragment fr = ((FilemanagerFragment) getFragmentManager().findFragmentByTag("first"));
                selectedpaste = fr.selected;
                fr.paste = true;
                // A fresh paste history starting at the root; the normal history is left as it is,
                // so Paste can still find the source folder.
                fr.visitedListpaste = new ArrayList<>();
                fr.visitdepthpaste = 1;
                fr.visitedListpaste.add(Downloads.getPath());
                fr.ShowFiles(Downloads);
            }

        });
        Paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cut.setVisibility(View.GONE);
                Discard.setVisibility(View.GONE);
                New.setVisibility(View.VISIBLE);
                Paste.setVisibility(View.GONE);
                FilemanagerFragment fr = (FilemanagerFragment) getFragmentManager().findFragmentByTag("first");
                visitedList=fr.visitedList;
                visitdepth=fr.visitdepth;
                // Positions index this listing of the source folder, so it has to list the same
                // entries in the same order as when they were selected.
                File[] files = new File(visitedList.get(visitdepth - 1)).listFiles();
                for (int i = selectedpaste.size(); i > 0; i--) {
                    File f = files[Integer.parseInt(selectedpaste.get(i - 1))];

                    // Stripping the parent path leaves the entry's name. E.g.
                    // <files>/Downloads/a/b.txt with parent <files>/Downloads/a/ gives b.txt,
                    // which is then placed in the current paste folder.
                    String parentpath=f.getParent()+"/";
                    File target = new File(fr.visitedListpaste.get(fr.visitdepthpaste-1), f.getPath().replace(parentpath, ""));
                    // Another entry of that name there is kept, and the cut one stays where it was
                    // (with a message); pasted into its own folder, it simply stays.
                    if (!target.equals(f) && (target.exists() || !f.renameTo(target)))
                        Snackbar.make(main.findViewById(R.id.drawer_layout), R.string.failure, Snackbar.LENGTH_LONG).show();
                }
                // paste is cleared before ShowFiles so the listing uses the normal history and its
                // header reset, showing the source folder again.
                fr.paste = false;
                fr.ShowFiles(new File(visitedList.get(visitdepth - 1)));
            }

        });
        Discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                FilemanagerFragment fr = ((FilemanagerFragment) getFragmentManager().findFragmentByTag("first"));
                // The prompt puts the selection count between two string resources.
                builder.setMessage(getString(R.string.discard1) + fr.selected.size() + getString(R.string.discard2));
                builder.setPositiveButton(R.string.discard3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FilemanagerFragment fr = ((FilemanagerFragment) getFragmentManager().findFragmentByTag("first"));
                        visitedList = fr.visitedList;
                        visitdepth = fr.visitdepth;
                        // As in Paste, positions index this listing of the current folder.
                        File[] files = new File(visitedList.get(visitdepth - 1)).listFiles();
                        for (int i = fr.selected.size(); i > 0; i--) {
                            File f = files[Integer.parseInt(fr.selected.get(i - 1))];
                            deleteRecursive(f);
                        }
                        fr.ShowFiles(new File(visitedList.get(visitdepth - 1)));
                    }
                });
                builder.setNegativeButton(R.string.discard4, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });
        New.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilemanagerFragment fr = ((FilemanagerFragment) getFragmentManager().findFragmentByTag("first"));
                fr.NewDialog(R.string.new1);
            }

        });
        return rootView;
    }

    /**
     * Deletes the children before their folder, since File.delete removes a directory only once it
     * is empty.
     */
    private void deleteRecursive(File f)
    {
        if (f.isDirectory())
            for (File child : f.listFiles())
                deleteRecursive(child);
        f.delete();
    }
}
