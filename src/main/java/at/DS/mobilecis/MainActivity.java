package at.DS.mobilecis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nineoldandroids.view.ViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class MainActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {

    private FirebaseAnalytics mFirebaseAnalytics;

    public static final String PREFS_NAME = "Settings";
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;
    DrawerLayout mDrawerLayout;
    private NavigationView mDrawerrigth;
    private NavigationView mDrawerleft;
    private ListView mDrawerListrigth;
    private static Left_Drawer_Scrollview mDrawerListleft;
    private RelativeLayout mDrawerFlexibleSpaceleft;
    private FloatingActionButton mDrawerFABleft_Schedule;
    private FloatingActionButton mDrawerFABleft_Performance;
    static FloatingActionButton mDrawerFABleft_Mail;
    static RelativeLayout mDrawernewMessages;
    private ImageView mDrawerPictureleft;
    private EditText mDrawerTextrigth;
    private static String[] mNavTitles;
    private String fileUrlx;
    private String fileNamex;
    public static final String fileUrlMe = "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?format=html";
    static final String fileNameMe = "FH-Kalender_new.ics";
    private static String Kalendervonx;
    static final String ONE = "first";
    static final String ONE_head = "first_head";
    static int neueNachricht;
    private AlertDialog dialogFav;
    private static List<String> EDV;
    private static List<String> HS;
    private static List<String> SEM;
    private static List<String> Lab;
    CharSequence mTitle;
    public static View lasttouched;
    private static Activity mainActivity;

    ScaleGestureDetector mScaleDetector;
    float mScaleFactor = 1.f;

    public static boolean detailsopened;
    public WebView webview;

    private View LeftDrawerButton;
    private View RightDrawerButton;

    Interpreter interpreter = new Interpreter();

    Context Cont;

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (mDrawerListleft == null) return;
    }

    @Override
    public void onDownMotionEvent() {
    }

    private void ScrollTo(final int tooffset, final AbsListView list) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                int offset = mDrawerListleft.getCurrentScrollY();
                list.smoothScrollBy(tooffset - offset, 500);
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateFlexibleSpaceText(scrollY);
    }

    private void updateFlexibleSpaceText(final int scrollY) {
        int adjustedScrollY = scrollY;
        if (adjustedScrollY < 0) {
            adjustedScrollY = -adjustedScrollY;
            ViewHelper.setTranslationY(mDrawerFlexibleSpaceleft, adjustedScrollY);
        } else {
            adjustedScrollY = 0;
            ViewHelper.setTranslationY(mDrawerFlexibleSpaceleft, adjustedScrollY);
        }

        int fabMovement = getResources().getDimensionPixelSize(R.dimen.Left_Drawer_Movement_FAB);
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.my_toolbar_height);

        float ratio = (float) adjustedScrollY / toolbarHeight;

        int pictureSizeMax = getResources().getDimensionPixelSize(R.dimen.rounded_image_view_size_max);
        int pictureSizeMin = getResources().getDimensionPixelSize(R.dimen.rounded_image_view_size_min);

        float scale = (1.0f + (((float) pictureSizeMax / pictureSizeMin) * ratio));

        ViewHelper.setScaleX(mDrawerPictureleft, scale);
        ViewHelper.setScaleY(mDrawerPictureleft, scale);
        ViewHelper.setTranslationX(mDrawerFABleft_Schedule, ratio * fabMovement);
        ViewHelper.setTranslationX(mDrawerFABleft_Performance, ratio * fabMovement);
        ViewHelper.setTranslationX(mDrawerFABleft_Mail, ratio * fabMovement);
        ViewHelper.setTranslationX(mDrawernewMessages, ratio * fabMovement);

        ViewHelper.setTranslationX(mDrawerPictureleft, ratio * getResources().getDimensionPixelSize(R.dimen.Left_Drawer_Movement_Picture_X));
        ViewHelper.setTranslationY(mDrawerPictureleft, ratio * getResources().getDimensionPixelSize(R.dimen.Left_Drawer_Movement_Picture_Y));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cont = this;
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initUI();
        if (settings.getString("v2.1.0", "0").equals("0")) {
            DeleteFilesFrom(getFilesDir());
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd MMM yyyy");
            Date date = Calendar.getInstance().getTime();
            String formattedDate = dateFormat.format(date) + " GMT";
            editor.putString("v2.1.0", formattedDate);
            editor.commit();
        }
        if (settings.getString("v2.2.0", "0").equals("0")) {
            editor.putString("User", "User");
            editor.putString("Password", "Password");
            editor.putString("Username", "");
            editor.putString("loggedinv2", "0");
            editor.commit();
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/at.DS.mobilecis");
                File[] filelist = dir.listFiles();

                for (File file : filelist) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("at.DS.mobilecis");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
            try {
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            } catch (Exception e) {}
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd MMM yyyy");
            Date date = Calendar.getInstance().getTime();
            String formattedDate = dateFormat.format(date) + " GMT";
            editor.putString("v2.2.0", formattedDate);
            editor.commit();
        }
        File myfile = new File(getFilesDir(), "my.profile");
        File cisfile = new File(getFilesDir(), "cis.txt");
        File picturefile = new File(getFilesDir(), "picture.jpg");

        Date now = Calendar.getInstance().getTime();
        Calendar lastmonth = Calendar.getInstance();
        lastmonth.setTime(now);
        lastmonth.add(Calendar.MONTH, -1);

        Date myfiledate = new Date(myfile.lastModified());
        if (myfiledate.before(lastmonth.getTime())) myfile.delete();
        Date cisfiledate = new Date(cisfile.lastModified());
        if (cisfiledate.before(lastmonth.getTime())) cisfile.delete();
        Date picturefiledate = new Date(picturefile.lastModified());
        if (picturefiledate.before(lastmonth.getTime())) picturefile.delete();

        if (!myfile.exists() || !cisfile.exists() || !picturefile.exists()) {
            new LOGIN_Download(this).execute();
        }

        mainActivity = this;
        configchance = false;
        downloading = false;
        next = 0;
        Download = new DownloadFileAsync(this, this);
        state = null;
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {

        try {
            if (mDrawerLayout.isDrawerOpen(mDrawerrigth)) mDrawerLayout.closeDrawer(mDrawerrigth);
            else if (mDrawerLayout.isDrawerOpen(mDrawerleft)) mDrawerLayout.closeDrawer(mDrawerleft);
            else if (detailsopened) {
                Fragment frag = getSupportFragmentManager().findFragmentByTag(ONE);
                Class fragclass = frag.getClass();
                if (fragclass.equals(KalenderFragment_n.class)) {
                    DetailAnimation.endDetail(Cont);
                } else if (fragclass.equals(KalenderFragment_2_n.class)) {
                    DetailAnimation.endDetail(Cont);
                }
            } else {
                Fragment frag = getSupportFragmentManager().findFragmentByTag(ONE);
                Class fragclass = frag.getClass();
                if (fragclass.equals(WebShowFragment.class)) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return;
                    }
                } else if (fragclass.equals(FilemanagerFragment.class)) {
                    FilemanagerFragment my = (FilemanagerFragment) frag;
                    if (my.visitdepth > 1) {
                        my.back();
                        return;
                    }
                }

                if (settings.getLong("quit", 0) <= System.currentTimeMillis() - 2000) {
                    Snackbar.make(findViewById(R.id.drawer_layout), R.string.pa, Snackbar.LENGTH_LONG).show();
                    editor.putLong("quit", System.currentTimeMillis());
                    editor.commit();
                } else finish();
            }
        } catch (Exception e) {
            if (mDrawerLayout.isDrawerOpen(mDrawerleft)) mDrawerLayout.closeDrawer(mDrawerleft);
            else if (detailsopened) {
                Fragment frag = getSupportFragmentManager().findFragmentByTag(ONE);
                Class fragclass = frag.getClass();
                if (fragclass.equals(KalenderFragment_n.class)) {
                    DetailAnimation.endDetail(Cont);
                } else if (fragclass.equals(KalenderFragment_2_n.class)) {
                    DetailAnimation.endDetail(Cont);
                }
            } else {
                Fragment frag = getSupportFragmentManager().findFragmentByTag(ONE);
                Class fragclass = frag.getClass();
                if (fragclass.equals(WebShowFragment.class)) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return;
                    }
                } else if (fragclass.equals(FilemanagerFragment.class)) {
                    FilemanagerFragment my = (FilemanagerFragment) frag;
                    if (my.visitdepth > 1) {
                        my.back();
                        return;
                    }
                }

                if (settings.getLong("quit", 0) <= System.currentTimeMillis() - 2000) {
                    Snackbar.make(findViewById(R.id.drawer_layout), R.string.pa, Snackbar.LENGTH_LONG).show();
                    editor.putLong("quit", System.currentTimeMillis());
                    editor.commit();
                } else finish();
            }
        }
    }

    private void initUI() {
        if (settings.getString("Stylewanted", "1").equals("1")) {
            setContentView(R.layout.activity_main_kalender_2);
        } else {
            setContentView(R.layout.activity_main);
        }
        readroomlist();
        mTitle = getTitle();
        mNavTitles = getResources().getStringArray(R.array.nav_names);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerleft = (NavigationView) findViewById(R.id.left_drawer);
        mDrawerListleft = (Left_Drawer_Scrollview) findViewById(R.id.left_drawer_list);
        mDrawerFlexibleSpaceleft = (RelativeLayout) findViewById(R.id.left_drawer_flexiblespace);
        mDrawerFABleft_Schedule = (FloatingActionButton) findViewById(R.id.fab_1);
        mDrawerFABleft_Performance = (FloatingActionButton) findViewById(R.id.fab_2);
        mDrawerFABleft_Mail = (FloatingActionButton) findViewById(R.id.fab_3);
        mDrawernewMessages = (RelativeLayout) findViewById(R.id.new_messages_background);
        mDrawerPictureleft = (ImageView) findViewById(R.id.PfofilePicture);
        mDrawerrigth = (NavigationView) findViewById(R.id.right_drawer);
        mDrawerListrigth = (ListView) findViewById(R.id.right_drawer_list);
        mDrawerTextrigth = (EditText) findViewById(R.id.right_drawer_text);
        LeftDrawerButton = findViewById(R.id.drawer_indicator_left);
        RightDrawerButton = findViewById(R.id.drawer_indicator_right);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerListleft.setAdapter(new MyPerformanceArrayAdapter(this, mNavTitles));
        mDrawerListleft.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerListleft.setScrollViewCallbacks(this);
        ScrollUtils.addOnGlobalLayoutListener(mDrawerFlexibleSpaceleft, new Runnable() {
            @Override
            public void run() {
                // First scroll, because this is called asynchronously
                int scrollY = mDrawerListleft.getCurrentScrollY();
                updateFlexibleSpaceText(scrollY);
            }
        });
        mDrawerListleft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) mDrawerListleft.startScrollerTask();
                return false;
            }
        });
        mDrawerListleft.setOnScrollStoppedListener(new Left_Drawer_Scrollview.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                int flexibleSpace = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
                int offset = mDrawerListleft.getCurrentScrollY();

                // Snap the header either fully open or closed
                if (offset < 0) {
                    if (-offset >= flexibleSpace / 2) {
                        ScrollTo(-flexibleSpace, mDrawerListleft);
                    } else {
                        ScrollTo(0, mDrawerListleft);
                    }
                }
            }
        });


        mDrawerListrigth.setOnItemClickListener(new DrawerRigthItemClickListener());

        if (!getString(R.string.bigmode).equals("yes") || !settings.getString("Stylewanted", "1").equals("0")) {
            LeftDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerleft)) mDrawerLayout.closeDrawer(mDrawerleft);
                    else mDrawerLayout.openDrawer(mDrawerleft);
                }
            });
        }

        if ((getString(R.string.bigmode).equals("no")) || (getString(R.string.bigmode).equals("small") && settings.getString("Stylewanted", "1").equals("1"))) {
            RightDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerrigth)) mDrawerLayout.closeDrawer(mDrawerrigth);
                    else mDrawerLayout.openDrawer(mDrawerrigth);
                }
            });
        }

        mDrawerTextrigth.setSingleLine(true);
        mDrawerTextrigth.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mDrawerTextrigth.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mDrawerTextrigth.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String filtervalue = mDrawerTextrigth.getText().toString();
                createroomlist(mainActivity, filtervalue);
            }
        });
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_search_black_24dp));
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.white));
        mDrawerTextrigth.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        mDrawerTextrigth.setCompoundDrawablePadding(10);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent in = new Intent("at.DS.mobilecis");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alm.cancel(pi);
        alm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, 60000, pi);

        if (settings.getString("stylechange", "0").equals("1")) {
            initUI();
        }

        if (settings.getString("loggedinv2", "0").equals("0")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(ONE) != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentManager.findFragmentByTag(ONE)).commit();
            }
            setTitle(mNavTitles[0]);
            startActivity(new Intent(this, Login.class));
        }

        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS || !settings.getBoolean("BooleanADswanted_new", true)) {
                ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
                sendanalytics(getString(R.string.ads), getString(R.string.no));
            } else {
                AdView mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
                sendanalytics(getString(R.string.ads), getString(R.string.yes));
            }
        } catch (Exception e) {
            ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
            sendanalytics(getString(R.string.ads), getString(R.string.failure));
        }

        if (cchange) {
            cchange = false;
        } else {
            if (settings.getString("loggedinv2", "0").equals("1")) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.findFragmentByTag(ONE) == null || settings.getString("stylechange", "0").equals("1")) {
                    if (!settings.getString("tutorial_new1", "1").equals("0")) {
                        Bundle args = new Bundle();
                        args.putStringArrayList(Tut1Fragment.ARG_infos, new ArrayList<String>(0));
                        Fragment tut = new Tut1Fragment();
                        Fragment tut_head = new Tut1_Head_Fragment();
                        tut.setArguments(args);
                        tut_head.setArguments(args);
                        fragmentManager.beginTransaction().replace(R.id.content_frame, tut, ONE)
                                .replace(R.id.head_frame, tut_head, ONE_head).commitAllowingStateLoss();
                    } else {
                        showMessage(getString(R.string.welcometitle), getString(R.string.welcome), "", "", "", "no", "");
                        setTitle(mNavTitles[0]);
                        MY_SCHEDULE(new View(this));
                    }
                    editor.putString("stylechange", "0");
                    editor.commit();
                }
            }

            StartAktualisieren();
        }

        leftlist(this);

        mDrawerPictureleft.setImageDrawable(Drawable.createFromPath(getFilesDir() + "/picture.jpg"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (settings.getString("Stylewanted", "1").equals("1")) {
                if (getString(R.string.bigmode).equals("no")) {
                    ExpandNavigatonDrawerHeader();
                    ExpandRoomDrawerLayout();
                } else if (getString(R.string.bigmode).equals("small")) {
                    ExpandNavigatonDrawerHeader();
                    ExpandRoomDrawerLayout();
                } else if (getString(R.string.bigmode).equals("yes")) {
                    ExpandNavigatonDrawerHeader();
                }
            } else {
                if (getString(R.string.bigmode).equals("no")) {
                    ExpandNavigatonDrawerHeader();
                    ExpandRoomDrawerLayout();
                } else if (getString(R.string.bigmode).equals("small")) {
                    ExpandNavigatonDrawerHeader();
                }
            }
        }

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (action.equals("E-Mails")) {
                WEBMAIL(new View(this));
                intent.setAction(null);
            } else if (action.equals("Calendar")) {
                MY_SCHEDULE(new View(this));
                intent.setAction(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean Notificationwanted_FH = settings.getBoolean("BooleanNotificationwanted_FH", true);
        boolean Mutewanted = settings.getBoolean("BooleanMutewanted", true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //request permission
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && (Notificationwanted_FH || Mutewanted)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION_PERM);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                denied_locale();
                            }
                        });
                if (Notificationwanted_FH && !Mutewanted)
                    builder.setMessage(R.string.permission_locale_1);
                else if (!Notificationwanted_FH && Mutewanted)
                    builder.setMessage(R.string.permission_locale_2);
                else builder.setMessage(R.string.permission_locale);
                builder.show();
            }

            final NotificationManager n = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!n.isNotificationPolicyAccessGranted() && Mutewanted) {
                new AlertDialog.Builder(this).setTitle("").setMessage(R.string.permission_mute)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("BooleanMutewanted", false);
                                editor.commit();
                            }
                        }).show();
            }
        }
    }

    void ExpandNavigatonDrawerHeader() {
        RelativeLayout header = (RelativeLayout) mDrawerleft.findViewById(R.id.left_drawer_flexiblespace);
        int headerlayoutsize = (int) getResources().getDimension(R.dimen.Left_Drawer_Header_Size) + getStatusBarHeight();
        header.getLayoutParams().height = headerlayoutsize;
    }

    void ExpandRoomDrawerLayout() {
        RelativeLayout header = (RelativeLayout) mDrawerrigth.findViewById(R.id.right_drawer_rellay);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) header.getLayoutParams();
        params.setMargins(0, getStatusBarHeight(), 0, 0);
        header.setLayoutParams(params);
    }

    void StartAktualisieren() {
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                Webmail(Cont);

                File EDV = new File(getFilesDir(), "EDV");
                if (EDV.lastModified() < System.currentTimeMillis() - 60000) {
                    dlroom("https://cis.technikum-wien.at/cis/infoterminal/index.php?raumtyp_kurzbz=EDV", "EDV", "no");
                }
                File HS = new File(getFilesDir(), "HS");
                if (HS.lastModified() < System.currentTimeMillis() - 60000) {
                    dlroom("https://cis.technikum-wien.at/cis/infoterminal/index.php?raumtyp_kurzbz=HS", "HS", "no");
                }
                File SEM = new File(getFilesDir(), "SEM");
                if (SEM.lastModified() < System.currentTimeMillis() - 60000) {
                    dlroom("https://cis.technikum-wien.at/cis/infoterminal/index.php?raumtyp_kurzbz=SEM", "SEM", "no");
                }
                File Lab = new File(getFilesDir(), "Lab");
                if (Lab.lastModified() < System.currentTimeMillis() - 60000) {
                    dlroom("https://cis.technikum-wien.at/cis/infoterminal/index.php?raumtyp_kurzbz=Lab", "Lab", "no");
                }

                boolean notcontainlvplan = true;
                File file = new File(getFilesDir(), "LvPlan");
                BufferedReader br = null;
                String line;

                try {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                    while ((line = br.readLine()) != null) {
                        if (line.contains("stpl_week.php")) {
                            notcontainlvplan = false;
                            break;
                        }
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Date now = Calendar.getInstance().getTime();
                Calendar lastmonth = Calendar.getInstance();
                lastmonth.setTime(now);
                lastmonth.add(Calendar.MONTH, -1);
                Date filedate = new Date(file.lastModified());
                if (filedate.before(lastmonth.getTime()) || notcontainlvplan)
                    dlroom("https://cis.technikum-wien.at/cis/private/lvplan/index.php", "LvPlan", "no");

                createroomlist(mainActivity, mDrawerTextrigth.getText().toString());
            }
        }).start();
    }

    private static void leftlist(Context context) {
        try {
            Parcelable state = null;
            if (mDrawerListleft != null) state = mDrawerListleft.onSaveInstanceState();
            List<String> array = new ArrayList<>();
            array.addAll(Arrays.asList(mNavTitles));
            int lv = Integer.parseInt((settings.getString("LV", "0")));
            for (int i = 0; i < lv; i++) {
                array.add(settings.getString("LVname" + (i + 1), "0"));
            }
            array.add(context.getString(R.string.SETTINGS));
            mDrawerListleft.setAdapter(new MyPerformanceArrayAdapter((Activity) context, array.toArray(new String[array.size()])));
            if (state != null) mDrawerListleft.onRestoreInstanceState(state);
            if (neueNachricht == 0) {
                mDrawerFABleft_Mail.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_mail_black_24dp));
                mDrawernewMessages.setVisibility(View.INVISIBLE);
            } else {
                mDrawerFABleft_Mail.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_markunread_mailbox_black_24dp));
                mDrawernewMessages.setVisibility(View.VISIBLE);
                if (neueNachricht > 99)
                    ((TextView) mDrawernewMessages.findViewById(R.id.new_messages_count)).setText("+");
                else
                    ((TextView) mDrawernewMessages.findViewById(R.id.new_messages_count)).setText("" + neueNachricht);
            }
        } catch (Exception e) {
        }
    }

    public static void Webmail(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (settings == null) {
                        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        editor = settings.edit();
                    }

                    String[] tempPostedMessage = CheckingMails.check("imap.technikum-wien.at", "imap", settings.getString("User", ""), settings.getString("Password", ""));
                    neueNachricht = tempPostedMessage.length;

                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            leftlist(context);
                        }
                    });

                    if (settings.getBoolean("BooleanNotificationMailswanted", true)) {

                        if (neueNachricht >= 1) {

                            NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_mail_notification)
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                            builder1.setLights(ContextCompat.getColor(context, R.color.accent_green), 500, 5000);

                            if (neueNachricht == 1) {
                                builder1.setContentTitle(context.getString(R.string.mobileCISMail))
                                        .setContentText(tempPostedMessage[0]);
                            } else {
                                builder1.setContentTitle(context.getString(R.string.mobileCISMail))
                                        .setContentText(neueNachricht + " " + context.getString(R.string.new_Messages));
                            }

                            NotificationCompat.InboxStyle inboxStyle1 = new NotificationCompat.InboxStyle();
                            inboxStyle1.setBigContentTitle(context.getString(R.string.mobileCISMail));
                            String checker = null;
                            for (int i = 0; i < neueNachricht; i++) {
                                inboxStyle1.addLine(tempPostedMessage[i]);
                                checker += tempPostedMessage[i];
                            }
                            // Only notify again when the set of unread messages changed
                            if (!checker.equals(settings.getString("postedMessage", "0"))) {

                                builder1.setStyle(inboxStyle1);

                                Intent notificationIntent = new Intent(context, MainActivity.class);
                                notificationIntent.setAction("E-Mails");

                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                stackBuilder.addParentStack(MainActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                PendingIntent resultPendingIntent =
                                        stackBuilder.getPendingIntent(
                                                0,
                                                PendingIntent.FLAG_UPDATE_CURRENT
                                        );
                                builder1.setContentIntent(resultPendingIntent);

                                NotificationManager nManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                nManager1.notify(mId2, builder1.build());

                                editor.putString("postedMessage", checker);
                                editor.commit();
                            }
                        } else {
                            NotificationManager nManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            nManager1.cancel(mId2);

                            editor.putString("postedMessage", "0");
                            editor.commit();
                        }
                    } else {
                        NotificationManager nManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nManager1.cancel(mId2);

                        editor.putString("postedMessage", "0");
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("NewApi")
    void dlroom(String url, String file, String overwrite) {
        DownloadFileAsync dwnld = new DownloadFileAsync(MainActivity.this, this) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(String result) {
                try {

                    File file = new File(getFilesDir(), data[1]);
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;
                    List<String> room = new ArrayList<>();

                    // Collect room id / state pairs from the content table
                    while ((line = br.readLine()) != null) {
                        if (line.contains("id=\"content\"")) {
                            do {
                                if (line.contains("</table><br>")) while (br.readLine() != null) ;
                                else if (line.contains("<span class")) {
                                    String temp = line.substring(line.indexOf("<span class") + 12, line.length());
                                    room.add(temp.substring(0, temp.indexOf("\">")));
                                    room.add(temp.substring(temp.indexOf("\">") + 2, temp.length()));
                                }
                            }
                            while ((line = br.readLine()) != null);
                        }
                    }
                    br.close();
                    if (data[1].equals("EDV")) {
                        EDV = room;
                        String roomtostore = "";
                        for (int i = 0, len = EDV.size(); i < len; i++) {
                            if (i == 0) roomtostore += EDV.get(i);
                            else roomtostore += "," + EDV.get(i);
                        }
                        editor.putString("EDV", roomtostore);
                        editor.commit();
                    } else if (data[1].equals("HS")) {
                        HS = room;
                        String roomtostore = "";
                        for (int i = 0, len = HS.size(); i < len; i++) {
                            if (i == 0) roomtostore += HS.get(i);
                            else roomtostore += "," + HS.get(i);
                        }
                        editor.putString("HS", roomtostore);
                        editor.commit();
                    } else if (data[1].equals("SEM")) {
                        SEM = room;
                        String roomtostore = "";
                        for (int i = 0, len = SEM.size(); i < len; i++) {
                            if (i == 0) roomtostore += SEM.get(i);
                            else roomtostore += "," + SEM.get(i);
                        }
                        editor.putString("SEM", roomtostore);
                        editor.commit();
                    } else if (data[1].equals("Lab")) {
                        Lab = room;
                        String roomtostore = "";
                        for (int i = 0, len = Lab.size(); i < len; i++) {
                            if (i == 0) roomtostore += Lab.get(i);
                            else roomtostore += "," + Lab.get(i);
                        }
                        editor.putString("Lab", roomtostore);
                        editor.commit();
                    }
                    createroomlist(Main, mDrawerTextrigth.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onCancelled(String result) {
            }
        };

        dwnld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, file, overwrite);
    }

    void readroomlist() {
        String temp = "";

        temp = settings.getString("EDV", "");
        EDV = new ArrayList<>();
        StringTokenizer tokens = new StringTokenizer(temp, ",");
        while (tokens.hasMoreTokens()) {
            EDV.add(tokens.nextToken());
        }

        temp = settings.getString("HS", "");
        HS = new ArrayList<>();
        tokens = new StringTokenizer(temp, ",");
        while (tokens.hasMoreTokens()) {
            HS.add(tokens.nextToken());
        }

        temp = settings.getString("SEM", "");
        SEM = new ArrayList<>();
        tokens = new StringTokenizer(temp, ",");
        while (tokens.hasMoreTokens()) {
            SEM.add(tokens.nextToken());
        }

        temp = settings.getString("Lab", "");
        Lab = new ArrayList<>();
        tokens = new StringTokenizer(temp, ",");
        while (tokens.hasMoreTokens()) {
            Lab.add(tokens.nextToken());
        }
    }

    void createroomlist(final Activity activity, String filter) {
        Parcelable state = null;
        if (mDrawerListrigth != null) state = mDrawerListrigth.onSaveInstanceState();
        List<String> array = list(false, filter);
        final String[] array1 = array.toArray(new String[array.size()]);
        final Parcelable fstate = state;

        mDrawerListrigth.post(new Runnable() {
            @Override
            public void run() {
                mDrawerListrigth.setAdapter(new MyPerformanceArrayAdapter_rigth(activity, array1));
            }
        });

        if (fstate != null) {
            mDrawerListrigth.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerListrigth.onRestoreInstanceState(fstate);
                }
            });
        }
        try {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(ONE);
            Class fragclass = frag.getClass();
            if (fragclass.equals(KalenderFragment_2_n.class)) {
                KalenderFragment_2_n myfragmentclass = (KalenderFragment_2_n) fragclass.cast(frag);
                myfragmentclass.getRoomColors();
            } else if (fragclass.equals(KalenderFragment_n.class)) {
                KalenderFragment_n myfragmentclass = (KalenderFragment_n) fragclass.cast(frag);
                myfragmentclass.getRoomColors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> list(boolean complete, String filter) {
        try {
            List<String> array = new ArrayList<>();

            if (!complete) array.add(getString(R.string.EDV));

            if (EDV == null || EDV.size() <= 0) {
                array.add("skip");
                array.add("load");
            } else {
                if (settings.getBoolean("BooleanEDVr", true)) {
                    if (filter.equals("")) array.addAll(EDV);
                    else {
                        for (int i = 1, len = EDV.size(); i < len; i += 2) {
                            Pattern p = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(EDV.get(i));
                            if (m.find()) {
                                array.add(EDV.get(i - 1));
                                array.add(EDV.get(i));
                            }
                        }
                    }
                }
            }

            if (!complete) {
                array.add("skip");
                array.add(getString(R.string.HS));
            }
            if (HS == null || HS.size() <= 0) {
                array.add("skip");
                array.add("load");
            } else {
                if (settings.getBoolean("BooleanHSr", true)) {
                    if (filter.equals("")) array.addAll(HS);
                    else {
                        for (int i = 1, len = HS.size(); i < len; i += 2) {
                            Pattern p = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(HS.get(i));
                            if (m.find()) {
                                array.add(HS.get(i - 1));
                                array.add(HS.get(i));
                            }
                        }
                    }
                }
            }

            if (!complete) {
                array.add("skip");
                array.add(getString(R.string.SEM));
            }
            if (SEM == null || SEM.size() <= 0) {
                array.add("skip");
                array.add("load");
            } else {
                if (settings.getBoolean("BooleanSEMr", true)) {
                    if (filter.equals("")) array.addAll(SEM);
                    else {
                        for (int i = 1, len = SEM.size(); i < len; i += 2) {
                            Pattern p = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(SEM.get(i));
                            if (m.find()) {
                                array.add(SEM.get(i - 1));
                                array.add(SEM.get(i));
                            }
                        }
                    }
                }
            }

            if (!complete) {
                array.add("skip");
                array.add(getString(R.string.LAB));
            }
            if (Lab == null || Lab.size() <= 0) {
                array.add("skip");
                array.add("load");
            } else {
                if (settings.getBoolean("BooleanLabr", true)) {
                    if (filter.equals("")) array.addAll(Lab);
                    else {
                        for (int i = 1, len = Lab.size(); i < len; i += 2) {
                            Pattern p = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(Lab.get(i));
                            if (m.find()) {
                                array.add(Lab.get(i - 1));
                                array.add(Lab.get(i));
                            }
                        }
                    }
                }
            }

            array.add("skip");
            return array;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, view);
        }
    }

    private class DrawerRigthItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView textView = (TextView) view.findViewById(R.id.list_item_rigth_child_text);
            TextView headerTextView = (TextView) view.findViewById(R.id.list_item_rigth_parent_text);

            if (textView != null) {
                try {
                    mDrawerLayout.closeDrawer(mDrawerrigth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                update_search_room_online(true, null, textView.getText().toString());
                hide_keyboard_from(getApplicationContext(), view);
            } else if (headerTextView != null) {
                if (headerTextView.getText().equals(getString(R.string.EDV))) {
                    if (settings.getBoolean("BooleanEDVr", true)) editor.putBoolean("BooleanEDVr", false);
                    else editor.putBoolean("BooleanEDVr", true);
                } else if (headerTextView.getText().equals(getString(R.string.HS))) {
                    if (settings.getBoolean("BooleanHSr", true)) editor.putBoolean("BooleanHSr", false);
                    else editor.putBoolean("BooleanHSr", true);
                } else if (headerTextView.getText().equals(getString(R.string.SEM))) {
                    if (settings.getBoolean("BooleanSEMr", true)) editor.putBoolean("BooleanSEMr", false);
                    else editor.putBoolean("BooleanSEMr", true);
                } else if (headerTextView.getText().equals(getString(R.string.LAB))) {
                    if (settings.getBoolean("BooleanLabr", true)) editor.putBoolean("BooleanLabr", false);
                    else editor.putBoolean("BooleanLabr", true);
                }
                editor.commit();
                createroomlist(mainActivity, mDrawerTextrigth.getText().toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerOpen(mDrawerleft)) mDrawerLayout.closeDrawer(mDrawerleft);
            else mDrawerLayout.openDrawer(mDrawerleft);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void PROFILE(View v) {
        selectItem(0, v);
    }

    public void PERFORMANCE(View v) {
        try {
            mDrawerLayout.closeDrawer(mDrawerleft);
        } catch (Exception e) {
        }
        firsttime = false;
        setTitle(getString(R.string.Performance));
        sendanalytics(getString(R.string.menu), getString(R.string.Performance));
        MakeNewWebFragment("https://cis.technikum-wien.at/cis/private/lehre/notenliste.php");
    }

    public void WEBMAIL(View v) {
        try {
            mDrawerLayout.closeDrawer(mDrawerleft);
        } catch (Exception e) {
        }
        firsttime = false;
        setTitle(getString(R.string.Webmail));
        sendanalytics(getString(R.string.menu), getString(R.string.Webmail));
        MakeNewWebFragment("https://webmail.technikum-wien.at/imp/smartmobile.php#mailbox");
        neueNachricht = 0;
        leftlist(this);
    }

    private void selectItem(int position, View v) {
        try {
            mDrawerLayout.closeDrawer(mDrawerleft);
        } catch (Exception e) {
        }
        firsttime = false;

        switch (position) {
            case 0:
                setTitle(mNavTitles[position]);
                sendanalytics(getString(R.string.menu), mNavTitles[position]);
                MakeNewWebFragment("https://cis.technikum-wien.at/cis/private/profile/index.php");
                break;
            case 1:
                setTitle(mNavTitles[position]);
                sendanalytics(getString(R.string.menu), mNavTitles[position]);
                ROOM();
                break;
            case 2:
                setTitle(mNavTitles[position]);
                sendanalytics(getString(R.string.menu), mNavTitles[position]);
                TEACHING_GROUP();
                break;
            case 3:
                setTitle(mNavTitles[position]);
                sendanalytics(getString(R.string.menu), mNavTitles[position]);
                LECTOR();
                break;
            case 4:
                setTitle(mNavTitles[position]);
                sendanalytics(getString(R.string.menu), mNavTitles[position]);
                MakeNewWebFragment("https://cis.technikum-wien.at/cms/news.php");
                break;
            case 5:
                setTitle(mNavTitles[position]);
                sendanalytics(getString(R.string.menu), mNavTitles[position]);
                MakeNewFilemanagerFragment();
                break;
            default:
                // Entries after the fixed items are the stored courses, the last one is the settings
                if (!(position - 5 < 0) && !(position - 5 > Integer.parseInt(settings.getString("LV", "0")))) {
                    setTitle(settings.getString("LVname" + (position - 5), "0"));
                    sendanalytics(getString(R.string.menu), "LV");
                    MakeNewWebFragment("https://cis.technikum-wien.at/cis/" + settings.getString("LVurl" + (position - 5), "0"));
                } else if (position - 5 > Integer.parseInt(settings.getString("LV", "0"))) {
                    SETTINGS();
                    sendanalytics(getString(R.string.menu), "Settings");
                }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private static final int RC_LOCATION_PERM = 123;

    static AlertDialog.Builder builder;

    boolean configchance;
    private static boolean cchange;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configchance = true;
        cchange = true;
        recreate();
    }

    void sendanalytics(String kategorie, String element) {
    }

    public void showMessage(String title, String message, String tag, String namen, String url, String changeorig, String file) {
        Fragment fragment = new MessageFragment();
        Fragment fragment_head = new Message_Head_Fragment();

        Bundle args = new Bundle();
        ArrayList<String> infos = new ArrayList<>(0);
        infos.add(title);
        infos.add(message);
        infos.add(changeorig);
        infos.add(tag);
        infos.add(namen);
        infos.add(url);
        args.putStringArrayList("", infos);
        fragment.setArguments(args);
        fragment_head.setArguments(args);

        FragmentTransaction changeActivity = getSupportFragmentManager().beginTransaction();
        FragmentTransaction changeActivity_head = getSupportFragmentManager().beginTransaction();

        changeActivity.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        changeActivity_head.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        changeActivity.replace(R.id.content_frame, fragment, ONE).commitAllowingStateLoss();
        changeActivity_head.replace(R.id.head_frame, fragment_head, ONE_head).commitAllowingStateLoss();
    }

    public void MakeNewKalendarFragment(String url, String file, String name) {
        String style = settings.getString("Stylewanted", "1");
        Fragment fragment;
        Fragment fragment_head;
        if (style.equals("0")) {
            fragment = new KalenderFragment_n();
            fragment_head = new Kalender_Head_Fragment();
        } else {
            fragment = new KalenderFragment_2_n();
            fragment_head = new Kalender_2_Head_Fragment();
        }
        Bundle infox = new Bundle();
        Bundle infox_head = new Bundle();
        ArrayList<String> infos = new ArrayList<>(0);
        infos.add(url);
        infos.add(file);
        infos.add(name);
        if (style.equals("0")) {
            infox.putStringArrayList("infos", infos);
            infox_head.putStringArrayList("infos", infos);
        } else {
            infox.putStringArrayList("infos", infos);
            infox_head.putStringArrayList("infos", infos);
        }

        fragment.setArguments(infox);
        fragment_head.setArguments(infox_head);

        FragmentTransaction changeActivity = getSupportFragmentManager().beginTransaction();
        FragmentTransaction changeActivity_head = getSupportFragmentManager().beginTransaction();

        changeActivity.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        changeActivity_head.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        try {
            changeActivity.replace(R.id.content_frame, fragment, ONE).commitAllowingStateLoss();
            changeActivity_head.replace(R.id.head_frame, fragment_head, ONE_head).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refresh(Context context) {
        try {
            if (settings == null) {
                settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = settings.edit();
            }
            String rrs = settings.getString("refreshregularlystring", "");
            String rds = settings.getString("refreshdailystring", "");
            String rms = settings.getString("refreshmonthlystring", "");
            String rws = settings.getString("refreshweeklystring", "");

            StringTokenizer tokens = new StringTokenizer(rrs, ",");

            // Each entry is "url~filename~name"
            while (tokens.hasMoreTokens()) {
                String nachricht = tokens.nextToken();

                StringTokenizer token = new StringTokenizer(nachricht, "~");
                String url = token.nextToken();
                String filename = token.nextToken();
                String name = token.nextToken();

                File file = new File(context.getFilesDir(), filename);

                Calendar fileDate = new GregorianCalendar();
                fileDate.setTimeInMillis(file.lastModified());

                Date nowDate = Calendar.getInstance().getTime();
                Calendar lastmonth = Calendar.getInstance();
                lastmonth.setTime(nowDate);
                lastmonth.add(Calendar.MONTH, -1);
                Calendar lastweek = Calendar.getInstance();
                lastweek.setTime(nowDate);
                lastweek.add(Calendar.DAY_OF_YEAR, -7);
                Calendar lastday = Calendar.getInstance();
                lastday.setTime(nowDate);
                lastday.add(Calendar.DAY_OF_YEAR, -1);

                if (fileDate.before(lastmonth)) {
                    StringTokenizer regular = new StringTokenizer(rms, ",");
                    while (regular.hasMoreTokens()) {
                        if (regular.nextToken().equals(filename)) {
                            downloading = true;
                            Download = new DownloadFileAsync(context, mainActivity);
                            Download.execute(url, filename, name);
                        }
                    }
                }
                if (fileDate.before(lastweek)) {
                    StringTokenizer regular = new StringTokenizer(rws, ",");
                    while (regular.hasMoreTokens()) {
                        if (regular.nextToken().equals(filename)) {
                            downloading = true;
                            Download = new DownloadFileAsync(context, mainActivity);
                            Download.execute(url, filename, name);
                        }
                    }
                }
                if (fileDate.before(lastday)) {
                    StringTokenizer regular = new StringTokenizer(rds, ",");
                    while (regular.hasMoreTokens()) {
                        if (regular.nextToken().equals(filename)) {
                            downloading = true;
                            Download = new DownloadFileAsync(context, mainActivity);
                            Download.execute(url, filename, name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static DownloadFileAsync Download;
    static boolean downloading;
    static boolean downloadstarted;
    static final int mId2 = 2;
    static Parcelable state;

    public void StartLoad(final String tag, final View view) {
        try {
            View v;
            if (view != null) v = view;
            else v = getSupportFragmentManager().findFragmentByTag(tag).getView();
            final ProgressBar mProgress = (ProgressBar) v.findViewById(R.id.ProgressBar01);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mProgress.setProgress(0);
                        mProgress.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void EndLoad(final String tag, final View view) {
        try {
            View v;
            if (view != null) v = view;
            else v = getSupportFragmentManager().findFragmentByTag(tag).getView();
            final ProgressBar mProgress = (ProgressBar) v.findViewById(R.id.ProgressBar01);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mProgress.setProgress(100);
                        mProgress.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RelativeLayout getcontent_frame() {
        return findViewById(R.id.content_frame);
    }

    public void MY_SCHEDULE(View v) {
        try {
            mDrawerLayout.closeDrawer(mDrawerleft);
        } catch (Exception e) {
        }
        firsttime = false;
        setTitle(R.string.MY);
        sendanalytics(getString(R.string.menu), getString(R.string.MY));

        if (downloading) {
            next = 1;
            downloading = false;
            Download.cancel(true);
        } else {
            String username = settings.getString("Username", "User");

            long now = (System.currentTimeMillis() / 1000);
            long year = now + (31536000);
            String temp = "&begin=" + now + "&ende=" + year;
            String url = fileUrlMe + temp;
            File file = new File(getFilesDir(), fileNameMe);
            if (file.exists()) {
                MakeNewKalendarFragment(url, fileNameMe, username);
            } else {
                downloading = true;
                Download = new DownloadFileAsync(MainActivity.this, MainActivity.this);
                editor.commit();
                Download.execute(url, fileNameMe, username);
            }
        }
    }

    public void ROOM() {
        if (downloading) {
            next = 2;
            downloading = false;
            Download.cancel(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View search = getLayoutInflater().inflate(R.layout.search, null);
            final Context context = this;
            final EditText FromText = (EditText) search.findViewById(R.id.SearchText);
            FromText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    FromText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(FromText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            final ListView FromView = (ListView) search.findViewById(R.id.ResultView);
            FromText.requestFocus();
            FromText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            FromText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    update_search_room_offline(FromView, s.toString());
                    update_search_room_online(false, FromView, s.toString());
                }
            });

            builder.setView(search);
            builder.setTitle(getString(R.string.Select) + " " + getString(R.string.room));

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            dialogFav = builder.show();
            Window window = dialogFav.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            update_search_room_offline(FromView, "");
            update_search_room_online(false, FromView, "");
        }
    }

    public void LECTOR() {
        if (downloading) {
            next = 4;
            downloading = false;
            Download.cancel(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View search = getLayoutInflater().inflate(R.layout.search, null);
            final Context context = this;
            final EditText FromText = (EditText) search.findViewById(R.id.SearchText);
            FromText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    FromText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(FromText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            final ListView FromView = (ListView) search.findViewById(R.id.ResultView);
            FromText.requestFocus();
            FromText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            FromText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    update_search_offline(FromView, s.toString());
                    update_search_online(FromView, search, context, s.toString());
                }
            });

            builder.setView(search);
            builder.setTitle(getString(R.string.Select) + " " + getString(R.string.lector));

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            dialogFav = builder.show();
            Window window = dialogFav.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            update_search_offline(FromView, "");
            update_search_online(FromView, search, this, "");
        }
    }

    public void TEACHING_GROUP() {
        if (downloading) {
            next = 3;
            downloading = false;
            Download.cancel(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View search = getLayoutInflater().inflate(R.layout.search, null);
            final Context context = this;
            final EditText FromText = (EditText) search.findViewById(R.id.SearchText);
            FromText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    FromText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(FromText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            final ListView FromView = (ListView) search.findViewById(R.id.ResultView);
            FromText.requestFocus();
            FromText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            FromText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    update_search_group_offline(FromView, s.toString());
                    update_search_group_online(FromView, s.toString());
                }
            });

            builder.setView(search);
            builder.setTitle(getString(R.string.Select) + " " + getString(R.string.GROUP) + " " + getString(R.string.or) + " " + getString(R.string.studiengang));

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            dialogFav = builder.show();
            Window window = dialogFav.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            update_search_group_offline(FromView, "");
            update_search_group_online(FromView, "");
        }
    }

    void SETTINGS() {
        startActivity(new Intent(MainActivity.this, Settings.class));
    }

    void MakeNewWebFragment(String url) {
        Fragment fragment = new WebLoadFragment();
        Fragment fragment_head = new Message_Head_Fragment();
        ((WebLoadFragment) fragment).setContext(this);
        Bundle infox = new Bundle();
        infox.putString("https://cis.technikum-wien.at", url);

        fragment.setArguments(infox);

        Bundle args = new Bundle();
        ArrayList<String> infos = new ArrayList<>(0);
        infos.add(getString(R.string.please_waittitle));
        infos.add("");
        infos.add("no");
        args.putStringArrayList("", infos);
        fragment_head.setArguments(args);

        FragmentTransaction changeActivity = getSupportFragmentManager().beginTransaction();
        FragmentTransaction changeActivitiy_head = getSupportFragmentManager().beginTransaction();

        changeActivity.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        changeActivitiy_head.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        changeActivity.replace(R.id.content_frame, fragment, ONE).commitAllowingStateLoss();
        changeActivitiy_head.replace(R.id.head_frame, fragment_head, ONE_head).commitAllowingStateLoss();
    }

    void MakeNewFilemanagerFragment() {
        Fragment fragment = new FilemanagerFragment();
        Fragment fragment_head = new Filemanager_Head_Fragment();

        FragmentTransaction changeActivity = getSupportFragmentManager().beginTransaction();
        FragmentTransaction changeActivitiy_head = getSupportFragmentManager().beginTransaction();

        changeActivity.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        changeActivitiy_head.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        changeActivitiy_head.replace(R.id.head_frame, fragment_head, ONE_head).commitAllowingStateLoss();
        changeActivity.replace(R.id.content_frame, fragment, ONE).commitAllowingStateLoss();

    }


    List<String> offline_name = null;
    List<String> offline_url = null;
    List<String> offline_file = null;
    List<String> online_name = null;
    List<String> online_url = null;
    List<String> online_file = null;

    void update_search_result(boolean online, final int type, final ListView FromView, List<String> list1, List<String> list2, List<String> list3) {
        List<String> mergelist1 = new ArrayList<>();
        final List<String> mergelist2 = new ArrayList<>();
        final List<String> mergelist3 = new ArrayList<>();

        if (online) {
            online_name = list1;
            online_url = list2;
            online_file = list3;
        } else {
            offline_name = list1;
            offline_url = list2;
            offline_file = list3;
        }

        try {
            mergelist1.addAll(offline_name);
            mergelist2.addAll(offline_url);
            mergelist3.addAll(offline_file);
        } catch (Exception e) {
        }

        try {
            mergelist1.addAll(online_name);
            mergelist2.addAll(online_url);
            mergelist3.addAll(online_file);
        } catch (Exception e) {
        }

        final String[] filterarray = mergelist1.toArray(new String[mergelist1.size()]);
        FromView.setAdapter(new MyPerformanceArrayAdapter_search(this, filterarray));
        FromView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                hide_keyboard_from(getApplicationContext(), view);

                long now = (System.currentTimeMillis() / 1000);
                long year = now + (31536000);
                String temp = "&begin=" + now + "&ende=" + year;
                String url = "";
                if (type == 1)
                    url = "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?type=" + mergelist2.get(position).replace("-", "&") + "&format=html" + temp;
                else if (type == 2)
                    url = "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?type=ort&ort_kurzbz=" + mergelist2.get(position) + "&format=html" + temp;
                else
                    url = "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?type=verband&" + mergelist2.get(position) + "&format=html" + temp;

                if (position <= offline_name.size()) {
                    File file = new File(getFilesDir(), mergelist3.get(position));
                    if (file.exists()) {
                        MakeNewKalendarFragment(url, mergelist3.get(position), mergelist1.get(position));
                        dialogFav.dismiss();
                    }
                } else if (type == 3) {
                    // A study programme needs semester, association and group chosen in turn

                    dialogFav.dismiss();
                    fileUrlx = "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?type=verband&stg_kz=" + mergelist2.get(position);
                    fileNamex = "FH-Kalender-Studiengang-stg_kz=" + mergelist2.get(position);
                    Kalendervonx = mergelist1.get(position).substring(0, mergelist1.get(position).indexOf(" ("));

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    ListView FromView1 = new ListView(MainActivity.this);
                    FromView1.setFastScrollEnabled(true);

                    final List<String> array = new ArrayList<>();

                    try {
                        File file = null;
                        file = new File(getFilesDir(), "LvPlan");
                        BufferedReader br = null;
                        String line;
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                        while ((line = br.readLine()) != null) {
                            if (line.contains("<select id=\"sem\" name=\"sem\" onchange=\"LoadVerband()\">")) {
                                String option = br.readLine();
                                do {
                                    option = br.readLine();
                                    if (option.contains("</select>")) break;
                                    array.add(option.substring(option.indexOf("\"") + 1, option.indexOf("\">")));
                                } while (true);
                            }
                        }
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FromView1.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, array));
                    FromView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialogFav.dismiss();
                            fileUrlx += "&sem=" + array.get(position);
                            fileNamex += "-sem=" + array.get(position);
                            Kalendervonx += array.get(position);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            ListView FromView2 = new ListView(MainActivity.this);
                            FromView2.setFastScrollEnabled(true);

                            final List<String> array2 = new ArrayList<>();

                            try {
                                File file = null;
                                file = new File(getFilesDir(), "LvPlan");
                                BufferedReader br2 = null;
                                String line;
                                br2 = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                                while ((line = br2.readLine()) != null) {
                                    if (line.contains("<select id=\"ver\" name=\"ver\" onchange=\"LoadGruppe()\">")) {
                                        String temp = br2.readLine();
                                        do {
                                            temp = br2.readLine();
                                            if (temp.contains("</select>")) break;
                                            array2.add(temp.substring(temp.indexOf("\"") + 1, temp.indexOf("\">")));
                                        } while (true);
                                    }
                                }
                                br2.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            FromView2.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, array2));
                            FromView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    dialogFav.dismiss();
                                    fileUrlx += "&ver=" + array2.get(position);
                                    fileNamex += "-ver=" + array2.get(position);
                                    Kalendervonx += array2.get(position);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    ListView FromView3 = new ListView(MainActivity.this);
                                    FromView3.setFastScrollEnabled(true);

                                    final List<String> array3 = new ArrayList<>();

                                    try {
                                        File file = null;
                                        file = new File(getFilesDir(), "LvPlan");
                                        BufferedReader br2 = null;
                                        String line;
                                        br2 = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                                        while ((line = br2.readLine()) != null) {
                                            if (line.contains("<select id=\"grp\" name=\"grp\">")) {
                                                String temp = br2.readLine();
                                                do {
                                                    temp = br2.readLine();
                                                    if (temp.contains("</select>")) break;
                                                    array3.add(temp.substring(temp.indexOf("\"") + 1, temp.indexOf("\">")));
                                                } while (true);
                                            }
                                        }
                                        br2.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    FromView3.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, array3));
                                    FromView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            dialogFav.dismiss();
                                            fileUrlx += "&grp=" + array3.get(position) + "&format=html";
                                            fileNamex += "-grp=" + array3.get(position);
                                            Kalendervonx += array3.get(position);
                                            fileNamex += "+" + Kalendervonx + "_new.ics";

                                            downloading = true;
                                            Download = new DownloadFileAsync(MainActivity.this, MainActivity.this);
                                            Download.execute(fileUrlx, fileNamex, Kalendervonx);
                                            dialogFav.dismiss();
                                        }
                                    });

                                    builder.setView(FromView3);
                                    builder.setTitle(getString(R.string.Select) + " " + getString(R.string.gruppe));

                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });

                                    dialogFav = builder.show();
                                }
                            });

                            builder.setView(FromView2);
                            builder.setTitle(getString(R.string.Select) + " " + getString(R.string.verband));

                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });

                            dialogFav = builder.show();
                        }
                    });

                    builder.setView(FromView1);
                    builder.setTitle(getString(R.string.Select) + " " + getString(R.string.semester));

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

                    dialogFav = builder.show();
                } else {
                    downloading = true;
                    Download = new DownloadFileAsync(MainActivity.this, MainActivity.this);
                    Download.execute(url, mergelist3.get(position), mergelist1.get(position));
                    dialogFav.dismiss();
                }
            }
        });
    }

    void update_search_offline(ListView FromView, String Filtervalue) {
        List<String> array1 = new ArrayList<>();
        List<String> array2 = new ArrayList<>();
        List<String> array3 = new ArrayList<>();
        array1.add(getString(R.string.Offline));
        array2.add(getString(R.string.Offline));
        array3.add(getString(R.string.Offline));
        File getdir = getFilesDir();
        File[] filelist = getdir.listFiles();

        int files = 0;
        if (filelist != null && filelist.length > 0)
            for (File file : filelist) {
                String path = file.getPath();
                if (path.contains("FH-Kalender-Lektor-")) {

                    String temp = path.substring(path.indexOf("FH-Kalender-Lektor-") + 19, path.length() - 8);
                    if (temp.substring(temp.indexOf("+") + 1).toLowerCase().contains(Filtervalue.toLowerCase())) {
                        try {
                            array2.add(temp.substring(0, temp.indexOf("+")).replace("-", "&"));
                            array1.add(temp.substring(temp.indexOf("+") + 1));
                            array3.add("FH-Kalender-Lektor-" + temp + "_new.ics");
                            files++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        if (files == 0) {
            array1.clear();
            array2.clear();
            array3.clear();
        }

        update_search_result(false, 1, FromView, array1, array2, array3);
    }

    void update_search_online(final ListView FromView, final View search, final Context context, String Filtervalue) {

        try {
            final ArrayList<String> filterarray1 = new ArrayList<>();
            final ArrayList<String> filterarray2 = new ArrayList<>();
            final ArrayList<String> filterarray3 = new ArrayList<>();
            String filenametemp = "Search.txt";
            String finalUrl = "https://cis.technikum-wien.at/cis/private/lvplan/lvplan_autocomplete.php?autocomplete=benutzer&term=" + URLEncoder.encode(Filtervalue, "UTF-8");

            if (Filtervalue.length() > 1) {

                DownloadFileAsync dwnld = new DownloadFileAsync(context, (Activity) context) {

                    @Override
                    protected void onPreExecute() {
                        downloadstarted = true;
                        ((MainActivity) context).StartLoad(ONE, search);
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        data = params;
                        File file = new File(getFilesDir(), data[1]);
                        try {
                            URL url = null;
                            url = new URL(data[0]);
                            HttpsURLConnection conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            String userpass = settings.getString("User", "") + ":" + settings.getString("Password", "");
                            String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
                            conn.setRequestProperty("Authorization", basicAuth);
                            conn.setRequestMethod("GET");
                            conn.connect();
                            int lenghtOfFile = 0;
                            FileOutputStream f = new FileOutputStream(file);

                            InputStream in = conn.getInputStream();
                            lenghtOfFile = conn.getContentLength();
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            long total = 0;

                            while ((len1 = in.read(buffer)) > 0) {
                                total += len1;
                                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                f.write(buffer, 0, len1);
                            }
                            f.close();
                            in.close();
                        } catch (Exception e) {
                            cancel(true);
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {

                        File file = new File(getFilesDir(), data[1]);
                        BufferedReader br = null;
                        String line;
                        int files = 0;

                        try {
                            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                            filterarray1.add(context.getString(R.string.Online));
                            filterarray2.add(context.getString(R.string.Online));
                            filterarray3.add(context.getString(R.string.Online));
                            // The answer is a JSON array of person objects, split by hand
                            while ((line = br.readLine()) != null) {
                                String[] array1 = null;
                                String[] array2 = null;
                                try {
                                    if (line.indexOf("[") == 0) line = line.substring(1);
                                    if (line.indexOf("]") == line.length() - 1)
                                        line = line.substring(0, line.length() - 1);

                                    if (!line.equals("")) {
                                        array1 = line.split(Pattern.quote("},{"));
                                        for (String tmp : array1) {
                                            if (tmp.indexOf("{") == 0) tmp = tmp.substring(1);
                                            if (tmp.indexOf("}") == tmp.length() - 1)
                                                tmp = tmp.substring(0, tmp.length() - 1);
                                            array2 = tmp.split(",");

                                            String uid = array2[2].substring(7, array2[2].length() - 1);
                                            String name2 = array2[1].substring(12, array2[1].length() - 1) + " " + array2[0].substring(11, array2[0].length() - 1);
                                            String name = name2.replace("\\u00e4", "ä").replace("\\u00c4", "Ä").replace("\\u00f6", "ö").replace("\\u00d6", "Ö").replace("\\u00fc", "ü").replace("\\u00dc", "Ü").replace("\\u00df", "ß");
                                            filterarray1.add(name);
                                            if (array2[3].substring(19, array2[3].length() - 1).equals("")) {
                                                filterarray2.add("student&pers_uid=" + uid);
                                                filterarray3.add("FH-Kalender-Lektor-student-pers_uid=" + uid + "+" + name + "_new.ics");
                                            } else {
                                                filterarray2.add("lektor&pers_uid=" + uid);
                                                filterarray3.add("FH-Kalender-Lektor-lektor-pers_uid=" + uid + "+" + name + "_new.ics");
                                            }
                                            files++;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            br.close();
                            if (files == 0) {
                                filterarray1.clear();
                                filterarray2.clear();
                                filterarray3.clear();
                                filterarray1.add(context.getString(R.string.noresult_online));
                                filterarray2.add(context.getString(R.string.noresult_online));
                                filterarray3.add(context.getString(R.string.noresult_online));
                            }
                        } catch (IOException e) {
                        }

                        ((MainActivity) context).EndLoad(ONE, search);
                        downloadstarted = false;
                        update_search_result(true, 1, FromView, filterarray1, filterarray2, filterarray3);
                    }

                    @Override
                    protected void onCancelled(String result) {
                        ((MainActivity) context).EndLoad(ONE, search);
                        downloadstarted = false;
                        filterarray1.add(context.getString(R.string.noresult_online));
                        filterarray2.add(context.getString(R.string.noresult_online));
                        filterarray3.add(context.getString(R.string.noresult_online));
                        update_search_result(true, 1, FromView, filterarray1, filterarray2, filterarray3);
                    }
                };

                dwnld.execute(finalUrl, filenametemp, "no");

            } else {
                filterarray1.add(getString(R.string.twocharacters));
                filterarray2.add(getString(R.string.twocharacters));
                filterarray3.add(getString(R.string.twocharacters));
                update_search_result(true, 1, FromView, filterarray1, filterarray2, filterarray3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void update_search_room_offline(ListView FromView, String Filtervalue) {
        List<String> array1 = new ArrayList<>();
        List<String> array2 = new ArrayList<>();
        List<String> array3 = new ArrayList<>();
        array1.add(getString(R.string.Offline));
        array2.add(getString(R.string.Offline));
        array3.add(getString(R.string.Offline));
        File getdir = getFilesDir();
        File[] filelist = getdir.listFiles();
        int files = 0;

        if (filelist != null && filelist.length > 0)
            for (File file : filelist) {

                String path = file.getPath();
                if (path.contains("FH-Kalender-Room-")) {

                    String temp = path.substring(path.indexOf("FH-Kalender-Room-") + 17, path.length() - 8);
                    if (temp.toLowerCase().contains(Filtervalue.toLowerCase())) {
                        try {
                            array2.add(temp.substring(0, temp.indexOf(" (")));
                            array1.add(temp);
                            array3.add("FH-Kalender-Room-" + temp + "_new.ics");
                            files++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        if (files == 0) {
            array1.clear();
            array2.clear();
            array3.clear();
        }
        update_search_result(false, 2, FromView, array1, array2, array3);

    }

    void update_search_room_online(boolean direct, final ListView FromView, String Filtervalue) {
        List<String> array1 = new ArrayList<>();
        List<String> array2 = new ArrayList<>();
        List<String> array3 = new ArrayList<>();
        array1.add(getString(R.string.Online));
        array2.add(getString(R.string.Online));
        array3.add(getString(R.string.Online));
        File file = new File(getFilesDir(), "LvPlan");
        BufferedReader br = null;
        String line;

        int files = 0;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            while ((line = br.readLine()) != null) {
                if (line.contains("<option value=\"stpl_week.php\" selected>")) {
                    String[] list = line.split(">");
                    for (int i = 3, len1 = list.length; i < len1; i = i + 2) {
                        list[i] = list[i].substring(0, list[i].indexOf("<"));
                        if (list[i].toLowerCase().contains(Filtervalue.toLowerCase())) {
                            // Open the room schedule right away instead of listing it
                            if (direct) {

                                long now = (System.currentTimeMillis() / 1000);
                                long year = now + (31536000);
                                String temp = "&begin=" + now + "&ende=" + year;
                                String url2 = "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?type=ort&ort_kurzbz=" + list[i].substring(0, list[i].indexOf(" (")) + "&format=html" + temp;
                                String fileName2 = "FH-Kalender-Room-" + list[i] + "_new.ics";
                                String name2 = list[i];

                                File filex = new File(getFilesDir(), fileName2);
                                if (filex.exists()) {
                                    MakeNewKalendarFragment(url2, fileName2, name2);
                                } else {
                                    downloading = true;
                                    Download = new DownloadFileAsync(MainActivity.this, MainActivity.this);
                                    Download.execute(url2, fileName2, name2);
                                }
                            } else {
                                array2.add(list[i].substring(0, list[i].indexOf(" (")));
                                array1.add(list[i]);
                                array3.add("FH-Kalender-Room-" + list[i] + "_new.ics");
                                files++;
                            }
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!direct) {
            if (files == 0) {
                array1.clear();
                array2.clear();
                array3.clear();
                array1.add(getString(R.string.noresult_online));
                array2.add(getString(R.string.noresult_online));
                array3.add(getString(R.string.noresult_online));
            }

            update_search_result(true, 2, FromView, array1, array2, array3);
        }
    }

    void update_search_group_offline(ListView FromView, String Filtervalue) {
        List<String> array1 = new ArrayList<>();
        List<String> array2 = new ArrayList<>();
        List<String> array3 = new ArrayList<>();
        array1.add(getString(R.string.Offline));
        array2.add(getString(R.string.Offline));
        array3.add(getString(R.string.Offline));
        File getdir = getFilesDir();
        File[] filelist = getdir.listFiles();
        int files = 0;

        if (filelist != null && filelist.length > 0)
            for (File file : filelist) {

                String path = file.getPath();
                if (path.contains("FH-Kalender-Studiengang-stg_kz=")) {
                    String temp = path.substring(path.indexOf("FH-Kalender-Studiengang-stg_kz=") + 24, path.length() - 8);
                    if (temp.toLowerCase().contains(Filtervalue.toLowerCase())) {
                        try {
                            array2.add(temp.substring(0, temp.indexOf("+")).replace("-", "&"));
                            array1.add(temp.substring(temp.indexOf("+") + 1));
                            array3.add("FH-Kalender-Studiengang-" + temp + "_new.ics");
                            files++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        if (files == 0) {
            array1.clear();
            array2.clear();
            array3.clear();
        }

        update_search_result(false, 3, FromView, array1, array2, array3);
    }

    void update_search_group_online(ListView FromView, String Filtervalue) {
        List<String> array1 = new ArrayList<>();
        List<String> array2 = new ArrayList<>();
        List<String> array3 = new ArrayList<>();
        array1.add(getString(R.string.Online));
        array2.add(getString(R.string.Online));
        array3.add(getString(R.string.Online));
        File file = new File(getFilesDir(), "LvPlan");
        BufferedReader br = null;
        String line;

        int files = 0;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            while ((line = br.readLine()) != null) {
                if (line.contains("<option value=\"\" selected>")) {
                    String[] list = line.split(">");
                    for (int i = 2, len1 = list.length; i < len1; i = i + 2) {
                        list[i] = list[i].substring(list[i].indexOf("\"") + 1, list[i].length() - 1);
                        list[i + 1] = list[i + 1].substring(0, list[i + 1].indexOf("<"));
                        if (list[i + 1].toLowerCase().contains(Filtervalue.toLowerCase())) {
                            array1.add(list[i + 1]);
                            array2.add(list[i]);
                            array3.add(list[i]);
                            files++;
                        }
                    }
                    break;
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (files == 0) {
            array1.clear();
            array2.clear();
            array3.clear();
            array1.add(getString(R.string.noresult_online));
            array2.add(getString(R.string.noresult_online));
            array3.add(getString(R.string.noresult_online));
        }
        update_search_result(true, 3, FromView, array1, array2, array3);
    }

    boolean firsttime;

    public static void DeleteFilesFrom(File dir) {
        if (dir.isDirectory()) {
            File[] childFile = dir.listFiles();
            for (File file : childFile) file.delete();
        }
    }

    public static void hide_keyboard_from(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_LOCATION_PERM) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied_locale();
                    }
                }
            }
        }
    }

    public void denied_locale() {
        editor.putBoolean("BooleanNotificationwanted_FH", false);
        editor.putBoolean("BooleanMutewanted", false);
        editor.commit();
    }

    int next;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return mScaleDetector != null && mScaleDetector.onTouchEvent(ev);
    }

}
