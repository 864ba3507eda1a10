/*
 * Runs the main screen of a trading game: a three-page pager for store, black market and public
 * places, a status bar, and the rules for buying, selling, daily events and the end of the game.
 * State lives in the seven-string record array (cash, debt, health, reputation, slots used, day,
 * capacity) and in vector_let and vector_blackmarket, which most methods read and rewrite in
 * place. record must be filled before MyThread starts, because the thread posts record to
 * MyHandler each second for display(). Dialog activities report back through onActivityResult,
 * timeOver() advances the day through change_place(), and exit() and exit1() save to three text
 * files and shared preferences.
 */
package com.galberia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.util.Datebase;
import com.galberia.util.Global;
import com.galberia.util.Tile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

@SuppressLint({"ParserError", "HandlerLeak"})
public class MainActivity extends Activity implements OnPageChangeListener, OnClickListener {
    // Page and tab count. init() sizes myImageViews from it, and setCurrentView() and
    // setcurrentPonit() reject positions outside 0..myViewCount-1.
    private int myViewCount = 3;// 页面数
    // Index of the tab icon currently shown as selected, that is, disabled. init() starts it at 1
    // to match the pager's first page, and setcurrentPonit() re-enables the old icon before
    // disabling the new one.
    private int current_page;// 当前位置
    // Tab icons in pager order: 0 store, 1 market, 2 public places. One index therefore serves
    // both this array and myListViews.
    private ImageView[] myImageViews;// 点
    private LayoutInflater myInflater;// 页面加载
    // Pages handed to ViewPagerAdapter, added in the same 0..2 order as the tab icons.
    private List<View> myListViews;// 页面们
    private ViewPagerAdapter myPageAdapter;// page适配器
    // Both adapters read their vectors live. Code that edits vector_blackmarket or vector_let
    // calls notifyDataSetChanged() on them afterwards so the lists redraw.
    public Adapter_blackMarket adapter_blackMarket;// 黑市适配器
    public Adapter_let adapter_let;// 仓库适配器
    // The status bar fields are written only by display(), on the main thread, from strings that
    // MyThread copies out of record.
    private TextView textview_name;
    private TextView textview_cash;// 现金
    private TextView textview_debt;// 负债
    private TextView textview_health;// 健康
    private TextView textview_reputation;// 声望
    private TextView textview_store;// 仓库
    private TextView textview_clendar;// 日历
    private ImageView imageview_figure;
    private TextView textview_capacity;
    private ViewPager myViewPager;
    // Unit count returned by the buy dialog. onActivityResult stores it here before calling buy(),
    // and loadData_Buy() reads this field rather than taking a parameter.
    private int list_num;
    /**
     * 8种黑市货物
     */
    private int images[] = {R.drawable.icon_disk, R.drawable.icon_cigarette, R.drawable.icon_makeup,
            R.drawable.icon_toy, R.drawable.icon_wine, R.drawable.icon_phone, R.drawable.icon_book,
            R.drawable.icon_car};
    /**
     * 8种黑市物名称
     */
    private String name[] = {"盗版光碟", "进口香烟", "伪劣化妆品", "进口玩具", "假白酒(剧毒)", "水货手机", "<红楼春梦>", "走私汽车"};
    /**
     * 记录黑市物价格
     */
    private int price[] = new int[8];

    // Preferences file "share". exit() and exit1() store the player name under "name" and the
    // avatar index under "count", and onCreate reads them back when resuming. The restart paths
    // write "f" = "2".
    private SharedPreferences p;
    // Set in onCreate before initViewPager(), whose dip2px call reads it. Adapter and dialog code
    // also goes through it, so it must not be read before that assignment.
    public static MainActivity instance;

    // Market rows keyed image, name, price, flag and gap. flag is "1" when the good also sits in
    // vector_let; gap is then market price minus store average cost. Held goods are kept at the
    // front. Values may be String or Integer depending on which code wrote them, so readers go
    // through toString().
    public Vector<Map<String, Object>> vector_blackmarket;// 黑市
    // Store rows keyed image, name, price (average cost per unit) and count_let. The sell, buy and
    // event code find a row by matching its trimmed name, so one row per good is expected.
    public Vector<Map<String, Object>> vector_let;// 仓库
    // One map per line of assets/place.txt, filled by event(). change_place() rolls each map
    // against its probability out of 1000.
    private Vector<Map<String, Object>> vector_place;// 随机地点
    // appear keys of the events already shown during the current change_place() call. The list is
    // cleared at the start of each call, so each group fires at most once per day.
    private Vector<String> vector_record;// 标记该地点事件是否出现过

    // Cleared by onDestroy(), and already by exit() and exit1(), so that MyThread's loop ends
    // when the activity finishes.
    private boolean flag_thread = true;// 跳出线程标记

    // Score database helper opened with Global.DB_NAME and version 1. db is opened only inside the
    // bigTotal() buttons and is closed right after the insert.
    private Datebase datebase;
    private SQLiteDatabase db;

    // Seven fields stored as strings: 0 cash, 1 debt, 2 health, 3 reputation, 4 store slots used,
    // 5 day, 6 capacity. Arithmetic parses and re-stringifies them each time. MyThread reads them
    // from its own thread every second.
    public String record[];// 日常记录
    /**
     * 仓库容量
     */
    private int capcity_total = 100;

    // Store slots taken per smuggled car. buy() and loadData_sell() multiply car counts by this;
    // other goods take one slot each.
    public int occupy = 1;// 每辆走私汽车所占仓库位置

    /**
     * 健康值临界点
     */
    private int health_reputation = 20;

    // Ratio of usable screen width to the bg_public image width, set in initViewPager(). The
    // public-page background and its four icons share it, so they stay in proportion.
    private float scaleWidth;

    // Screen size in pixels from the default display. It sizes every dialog this screen shows.
    public int screenWidth;
    public int screenHeight;

    /**
     * 名字与人物头像序号
     */
    private String name_start;
    // Avatar index 0..3 used by init_main(). It comes from the intent extra "record" on a new game
    // or from preference "count" on resume, and exit() and exit1() save it back.
    private int figure_index;

    // Position of the market row last tapped. onItemClick sets it before opening the buy dialog,
    // so onActivityResult case 1 reads price and name from that same row.
    private int list_black;

    // Message and Bundle used by MyThread. The bundle is created once in onCreate and refilled
    // before every send.
    private Message msg;
    private Bundle bundle;
    // Created in onCreate on the main thread, so its handleMessage, and with it display(), runs on
    // the UI thread.
    private MyHandler handler;
    private MyThread myThread;
    private Click click;
    // The public-place icon currently highlighted with bg_title. Click moves the highlight, and
    // onActivityResult cases 3 to 6 clear it when a dialog returns. It starts as the postal icon.
    public ImageView imageview;
    public ImageView imageview_record;

    private LinearLayout layout_viewpager;

    private ImageView imageview_postal;
    private ImageView imageview_hospital;
    private ImageView imageview_redcross;
    private ImageView imageview_lottery;

    private ListView listview_blackMarket;
    private ListView listview_let;

    // view_let and view_blackMarket are inflated in initViewPager() and searched by
    // acquirWidget(), which therefore has to run after it.
    private View view_let;
    private View view_blackMarket;
    private View view_public;

    // The one Random behind market presence, prices, sale events and daily events.
    private Random rd;

    /**
     * 存储数据
     */
    private File path;
    // Save files in the external storage root. record.txt holds one line of seven fields, let.txt
    // holds index/price/count per line, and record_black.txt holds index/price/gap/flag per line.
    // index points into name and images.
    private File file_record;
    private File file_let;
    private File file_black;

    // Builds the screen. The boolean "flag" extra chooses the path. A new game takes avatar and
    // name from the intent, resets record and rolls a fresh market. A resume reads name and avatar
    // from preferences and the rest from the save files. The launching intent must carry an extras
    // bundle holding "flag".
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView(), otherwise the platform
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        setContentView(R.layout.activity_main);

        // Opened before the branch below because the resume path reads "name" and "count" from it.
        p = getSharedPreferences("share", MODE_PRIVATE);

        datebase = new Datebase(MainActivity.this, Global.DB_NAME, null, 1);

        // 设置屏幕宽度
        WindowManager manager = this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        // Pixel sizes of the default display. They feed dialog sizes and the public-page scale.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        vector_blackmarket = new Vector<Map<String, Object>>();
        vector_let = new Vector<Map<String, Object>>();
        vector_place = new Vector<Map<String, Object>>();
        vector_record = new Vector<String>();

        // Seven slots for the record fields. init_state() writes into this array rather than
        // replacing it, so the array must exist first.
        record = new String[7];

        rd = new Random();

        Intent intent = this.getIntent();
        if (intent.getExtras().getBoolean("flag")) {
            figure_index = intent.getExtras().getInt("record");
            name_start = intent.getExtras().getString("name");
            init_main();
            init_state();// 初始状态
            loadData_blackMarket();
        } else {
            // "无名氏" and avatar 0 are the defaults when nothing has been saved yet.
            name_start = p.getString("name", "无名氏");
            figure_index = p.getInt("count", 0);
            init_main();
            loadData();
        }

        // 设置主背景
        RelativeLayout layout_main = (RelativeLayout) this.findViewById(R.id.layout_main);
        // Each background bitmap is decoded here and passed through Tile.getTiledDrawable for the
        // main, middle, title and divider areas.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg);
        layout_main.setBackgroundDrawable(Tile.getTiledDrawable(bitmap));

        // 设置中间背景
        layout_viewpager = (LinearLayout) this.findViewById(R.id.layout_viewpager);
        Bitmap bitmap_viewpager = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.bg_middle);
        layout_viewpager.setBackgroundDrawable(Tile.getTiledDrawable(bitmap_viewpager));

        // 设置顶栏背景
        RelativeLayout layout_total = (RelativeLayout) this.findViewById(R.id.total_layout);
        Bitmap bitmap_total = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_title);
        layout_total.setBackgroundDrawable(Tile.getTiledDrawable(bitmap_total));

        // 设置分割线
        ImageView image = (ImageView) this.findViewById(R.id.imageview_till);
        image.setBackgroundDrawable(Tile.getTiledDrawable(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.bg_splitline_wave)));

        // 工具类初始化
        handler = new MyHandler();
        myThread = new MyThread();
        bundle = new Bundle();
        // The refresh thread reads record, so it may only start after record has been filled by
        // init_state() or loadData() above.
        new Thread(myThread).start();
        click = new Click();

        // instance must be set before initViewPager(), whose dip2px call reads
        // MainActivity.instance.
        instance = this;

        // Order matters here. init() wires the tab icons, and initViewPager() inflates the pages
        // that acquirWidget() then searches for list views. event() loads the daily event table
        // that change_place() needs.
        init();
        initViewPager();
        acquirWidget();
        event();
    }

    /**
     * 缩放图片
     */
    public Bitmap scallBitmap(int id, float t, float f) {
        // Decodes the resource at full size and returns a copy scaled by t across and f down, with
        // filtering. For a 200 by 100 image, t and f of 0.5 give 100 by 50. The log lines report
        // both sizes.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);

        Matrix matrix = new Matrix();

        matrix.postScale(t, f);

        Log.i("info", "width:" + bitmap.getWidth());
        Log.i("info", "height:" + bitmap.getHeight());
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        Log.i("info", "width1:" + temp.getWidth());
        Log.i("info", "height1:" + temp.getHeight());
        return temp;
    }

    /**
     * 随机事件加载
     */
    @SuppressLint("ParserError")
    private void event() {
        // Reads assets/place.txt as UTF-8, one event per comma-separated line. The first field is
        // the event kind and decides which columns go under which keys. Any exception, such as a
        // non-numeric kind or a short line, stops the loading and keeps the events read so far.
        try {
            InputStream in = this.getResources().getAssets().open("place.txt");
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str;
            while ((str = bufferReader.readLine()) != null) {
                String s[] = str.split(",");
                Map<String, Object> table = new Hashtable<String, Object>();
                // Kinds 1, 2, 3 and 7 carry a goods column. Kind 4 adds a fixed price column after
                // it. Kinds 5, 6 and 8 have no goods column, so "change", "probability" and
                // "appear" shift position by kind.
                switch (Integer.parseInt(s[0])) {
                    case 1:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("goods", s[2]);
                        table.put("change", s[3]);
                        table.put("probability", s[4]);
                        table.put("appear", s[5]);
                        break;
                    case 2:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("goods", s[2]);
                        table.put("change", s[3]);
                        table.put("probability", s[4]);
                        table.put("appear", s[5]);
                        break;
                    case 3:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("goods", s[2]);
                        table.put("change", s[3]);
                        table.put("probability", s[4]);
                        table.put("appear", s[5]);
                        break;
                    case 4:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("goods", s[2]);
                        // A kind 4 line reads num,event,goods,price,change,probability,appear.
                        // change_place() charges that price per unit received.
                        table.put("price", s[3]);
                        table.put("change", s[4]);
                        table.put("probability", s[5]);
                        table.put("appear", s[6]);
                        break;
                    case 5:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("change", s[2]);
                        table.put("probability", s[3]);
                        table.put("appear", s[4]);
                        break;
                    case 6:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("change", s[2]);
                        table.put("probability", s[3]);
                        table.put("appear", s[4]);
                        break;
                    case 7:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("goods", s[2]);
                        table.put("change", s[3]);
                        table.put("probability", s[4]);
                        table.put("appear", s[5]);
                        break;
                    case 8:
                        table.put("num", s[0]);
                        table.put("event", s[1]);
                        table.put("change", s[2]);
                        table.put("probability", s[3]);
                        table.put("appear", s[4]);
                        break;
                }
                // Events keep file order. When two events in the same appear group both pass their
                // roll on one day, the earlier line wins.
                vector_place.add(table);
            }
            bufferReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Required by OnPageChangeListener; scrolling needs no handling here.
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 页面滑动监听
     */
    @Override
    public void onPageSelected(int arg0) {
        // Keeps the tab icons in step when the user swipes to another page.
        setcurrentPonit(arg0);

    }

    /**
     * 左中右的按钮对应的点击切换监听
     */
    @Override
    public void onClick(View v) {
        // The tag set in init() is the page index. setCurrentView() moves the pager, and
        // setcurrentPonit() returns early if the page-change callback has already updated
        // current_page.
        int pos = (Integer) v.getTag();
        setCurrentView(pos);
        setcurrentPonit(pos);
    }

    /**
     * 点击小图标
     */
    private void init() {
        // Looks up the three tab icons inside layout_viewpager_type. Each is enabled, gets this
        // activity as its click listener and gets its own index as its tag.
        LinearLayout layout_viewPagerType = (LinearLayout) findViewById(R.id.layout_viewpager_type);

        myImageViews = new ImageView[myViewCount];
        for (int i = 0; i < myViewCount; i++) {
            switch (i) {
                case 0:
                    myImageViews[i] = (ImageView) layout_viewPagerType
                            .findViewById(R.id.imageview_let);
                    break;
                case 1:
                    myImageViews[i] = (ImageView) layout_viewPagerType
                            .findViewById(R.id.imageview_blackmarket);
                    break;
                case 2:
                    myImageViews[i] = (ImageView) layout_viewPagerType
                            .findViewById(R.id.imageview_publicplace);
                    break;
                default:
                    break;
            }
            // Enabling every icon first means that, after the step below, the only disabled icon
            // is the selected one.
            myImageViews[i].setEnabled(true);
            myImageViews[i].setOnClickListener(this);
            myImageViews[i].setTag(i);
        }

        // Page 1, the market, matches setCurrentItem(1) in initViewPager().
        current_page = 1;
        myImageViews[current_page].setEnabled(false);
    }

    /**
     * 初始化主界面
     */
    @SuppressLint("ParserError")
    private void init_main() {
        // Only fetches views and shows name and avatar. The number fields stay empty until the
        // first MyThread tick reaches display().
        imageview_figure = (ImageView) findViewById(R.id.imageview_figure);
        // figure_index selects one of four avatars (0..3). Any other value leaves the background
        // unset.
        switch (figure_index) {

            case 0:
                imageview_figure.setBackgroundResource(R.drawable.calendar);
                break;
            case 1:
                imageview_figure.setBackgroundResource(R.drawable.male2);
                break;
            case 2:
                imageview_figure.setBackgroundResource(R.drawable.female1);
                break;
            case 3:
                imageview_figure.setBackgroundResource(R.drawable.female2);
                break;
        }

        textview_name = (TextView) findViewById(R.id.textview_name);
        textview_name.setText(name_start);

        textview_cash = (TextView) this.findViewById(R.id.textview_cash);
        textview_debt = (TextView) this.findViewById(R.id.textview_debt);
        textview_health = (TextView) this.findViewById(R.id.textview_health);
        textview_reputation = (TextView) this.findViewById(R.id.textview_reputation);
        textview_store = (TextView) this.findViewById(R.id.textview_store);
        textview_clendar = (TextView) this.findViewById(R.id.textview_calendar);
        textview_capacity = (TextView) this.findViewById(R.id.textview_store1);
    }

    /**
     * 初始化页面
     */
    @SuppressLint("ParserError")
    private void initViewPager() {
        // Inflates the store, market and public-place pages and scales the public-place art to the
        // screen. It then binds the pages to the pager, starting on the market.
        myListViews = new ArrayList<View>();
        myInflater = getLayoutInflater();

        // 仓库页面
        view_let = myInflater.inflate(R.layout.viewpager_let, null);
        ImageView imageview_pu = (ImageView) view_let.findViewById(R.id.imageview_pu);
        // The dotted divider bitmap is decoded once and shared by the store and market page
        // headers.
        Bitmap bitmap_pu = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.splitline_table_dottedline);
        imageview_pu.setBackgroundDrawable(Tile.getTiledDrawable(bitmap_pu));

        // 黑市商人页面
        view_blackMarket = myInflater.inflate(R.layout.viewpager_blackmarket, null);
        ImageView imageview_puu = (ImageView) view_blackMarket.findViewById(R.id.imageview_pu);
        imageview_puu.setBackgroundDrawable(Tile.getTiledDrawable(bitmap_pu));

        // 公共场合页面
        view_public = myInflater.inflate(R.layout.viewpager_public, null);

        LinearLayout linear = (LinearLayout) view_public.findViewById(R.id.linearLayout);
        Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_public);

        // On a 720-pixel screen at density 2, 15 dp is 30 px. A 345-pixel-wide background then
        // gives (720 - 30) / 345 = 2.0. The float cast avoids integer division.
        scaleWidth = (float) (screenWidth - dip2px(MainActivity.instance, 15)) / b.getWidth();
        // The same factor scales width and height, keeping the image's aspect ratio.
        linear.setBackgroundDrawable(new BitmapDrawable(this.getResources(), scallBitmap(
                R.drawable.bg_public, scaleWidth, scaleWidth)));

        imageview_postal = (ImageView) view_public.findViewById(R.id.imageview_post);
        // The postal icon is the initial highlight holder, so the first Click always has a
        // non-null view to clear.
        imageview = imageview_postal;
        imageview_hospital = (ImageView) view_public.findViewById(R.id.imageview_hospital);
        imageview_redcross = (ImageView) view_public.findViewById(R.id.imageview_redcross);
        imageview_lottery = (ImageView) view_public.findViewById(R.id.imageview_agent);

        imageview_postal.setImageBitmap(scallBitmap(R.drawable.icon_post, scaleWidth, scaleWidth));
        imageview_hospital.setImageBitmap(scallBitmap(R.drawable.icon_hospital, scaleWidth,
                scaleWidth));
        imageview_redcross.setImageBitmap(scallBitmap(R.drawable.icon_redcross, scaleWidth,
                scaleWidth));
        imageview_lottery.setImageBitmap(scallBitmap(R.drawable.icon_agent, scaleWidth, scaleWidth));

        // All four icons share one Click instance, which tells them apart by reference.
        imageview_hospital.setOnClickListener(click);
        imageview_lottery.setOnClickListener(click);
        imageview_postal.setOnClickListener(click);
        imageview_redcross.setOnClickListener(click);

        // 所有子页添加
        myListViews.add(view_let);
        myListViews.add(view_blackMarket);
        myListViews.add(view_public);

        // 绑定适配器
        myPageAdapter = new ViewPagerAdapter(myListViews);

        myViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        myViewPager.setAdapter(myPageAdapter);
        // Shows the market first, the same page that init() marks as selected.
        myViewPager.setCurrentItem(1);
        myViewPager.setOnPageChangeListener(this);
    }

    // Converts dp to pixels, rounding to the nearest pixel. At density 1.5, 15 dp gives 15 * 1.5 +
    // 0.5 = 23.0, so 23. Adding 0.5 before the int cast rounds correctly only for non-negative
    // values.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置选中的page
     */
    private void setCurrentView(int position) {
        // Out-of-range positions are ignored instead of being passed to the pager.
        if (position < 0 || position >= myViewCount) {
            return;
        }
        myViewPager.setCurrentItem(position);
    }

    /**
     * 设置选中的tip的背景
     */
    private void setcurrentPonit(int position) {
        // Ignores out-of-range positions and repeats of the current page. Calling it from both
        // onClick and onPageSelected is therefore harmless.
        if (position < 0 || position > myViewCount - 1 || current_page == position) {
            return;
        }

        myImageViews[current_page].setEnabled(true);
        myImageViews[position].setEnabled(false);
        current_page = position;
    }

    /**
     * 加载已持有的黑市物品
     */
    private void loadData_let() {
        // Reads let.txt into vector_let when storage is mounted; a missing file leaves the store
        // empty. For each index/price/count line, image and name come from the arrays by index,
        // and price and count stay strings. Any exception stops reading and keeps the rows already
        // added.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            Toast.makeText(MainActivity.this, "请插入sd卡，否则无法保存游戏！", Toast.LENGTH_LONG).show();
        else {
            path = Environment.getExternalStorageDirectory();
            file_let = new File(path + "/let.txt");
            String str;
            if (file_let.exists()) {
                try {
                    BufferedReader buf = new BufferedReader(new FileReader(file_let));
                    while ((str = buf.readLine()) != null) {
                        String temp[] = str.split("/");
                        Map<String, Object> table = new Hashtable<String, Object>();
                        // The index must be 0..7. Anything else throws inside the try and ends the
                        // loading.
                        int num = Integer.parseInt(temp[0].toString());
                        table.put("image", images[num]);
                        table.put("name", name[num]);
                        table.put("price", temp[1]);
                        table.put("count_let", temp[2]);
                        vector_let.add(table);
                    }
                    buf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Returns 1 only when storage is mounted and record_black.txt exists, and leaves file_black
    // set for loadData() to read. Otherwise it returns 0, with a toast when storage is missing.
    public int initLoadData_blackMarket() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(MainActivity.this, "请插入sd卡，否则无法保存游戏！", Toast.LENGTH_LONG).show();
            return 0;
        } else {
            path = Environment.getExternalStorageDirectory();
            file_black = new File(path + "/record_black.txt");
            if (!file_black.exists())
                return 0;
            else
                return 1;
        }
    }

    /**
     * 加载黑市
     */
    void loadData_blackMarket() {
        // Rolls a new market. Each of the eight goods appears with chance 81/100, since
        // nextInt(100) gives 0..99 and the values 0..80 pass. A good held in vector_let gets flag
        // "1" and a gap against its store cost and is inserted at the front. Other goods are
        // appended with flag "0" and gap "0". Every listed good gets a fresh price from
        // obtain_price().
        vector_blackmarket.clear();
        for (int i = 0; i < name.length; i++) {
            if (rd.nextInt(100) <= 80) {

                int j;
                // Stops at the first store row with the same trimmed name. j reaching the size
                // below means the good is not held.
                for (j = 0; j < vector_let.size(); j++) {
                    if (name[i].trim().equals(vector_let.get(j).get("name").toString().trim())) {
                        Map<String, Object> table = new Hashtable<String, Object>();
                        table.put("image", images[i]);
                        table.put("name", name[i]);
                        int pre = obtain_price(i);
                        table.put("price", pre);
                        table.put("flag", "1");
                        // gap is new price minus store average cost. A price of 120 against a
                        // store cost of 100 gives 20, shown as +20.
                        table.put("gap", (pre - Integer.parseInt(vector_let.get(j).get("price")
                                .toString().trim())));
                        // Each held good is inserted at index 0. Held goods therefore end up
                        // before unheld ones, in reverse of name order.
                        vector_blackmarket.insertElementAt(table, 0);
                        break;
                    }
                }

                if (j == vector_let.size()) {
                    Map<String, Object> table = new Hashtable<String, Object>();
                    table.put("image", images[i]);
                    table.put("name", name[i]);
                    table.put("price", obtain_price(i));
                    table.put("flag", "0");
                    // Unheld rows carry gap as the string "0" and held rows as an Integer. Readers
                    // convert with toString().
                    table.put("gap", "0");
                    vector_blackmarket.add(table);
                }
            }
        }
    }

    /**
     * 所有数据读取
     */
    public void loadData() {
        // Reads the last line of record.txt, which has the format
        // cash/debt/health/reputation/used/day/capacity. A missing card, or a missing or unreadable
        // file, falls back to init_state().
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(MainActivity.this, "找不到sd卡", Toast.LENGTH_LONG).show();
            init_state();
        } else {
            path = Environment.getExternalStorageDirectory();
            file_record = new File(path + "/record.txt");
            if (!file_record.exists()) {
                init_state();
            } else {
                try {
                    BufferedReader bufferReader = new BufferedReader(new FileReader(file_record));

                    String str;

                    // Only the last line survives, because each read replaces record with that
                    // line's split.
                    while ((str = bufferReader.readLine()) != null) {
                        record = str.split("/");
                    }
                    bufferReader.close();
                    // A saved line must have at least seven fields. With fewer, this throws and
                    // lands in the catch, which resets to a fresh state.
                    capcity_total = Integer.parseInt(record[6]);
                    if (record[1] == null)
                        init_state();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A new seven-slot array is needed because the split may have produced a
                    // shorter one, and init_state() writes indices 0 to 6.
                    record = new String[7];
                    init_state();
                }
            }
        }
        // Checks for a finished game right after loading. Health 0 with day 40 or later gives code
        // 0, health 0 alone gives code 1, and day 40 or later alone gives code 2. The same check
        // guards every trade and public-place click.
        if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
            exitCauseByHealthy(0);
        else if (Integer.parseInt(record[2]) == 0)
            exitCauseByHealthy(1);
        else if (Integer.parseInt(record[5]) >= 40)
            exitCauseByHealthy(2);

        // The store has to be loaded first, because the fallback loadData_blackMarket() compares
        // market goods against vector_let.
        loadData_let();
        // Without a saved market, a new one is rolled. Otherwise each index/price/gap/flag line
        // restores a row exactly as saved, in saved order.
        if (initLoadData_blackMarket() == 0) {
            loadData_blackMarket();
            Toast.makeText(MainActivity.this, "请插入sd卡", Toast.LENGTH_LONG).show();
        } else {
            vector_blackmarket.clear();
            try {
                BufferedReader buf = new BufferedReader(new FileReader(file_black));
                String str;
                while ((str = buf.readLine()) != null) {
                    String temp[] = str.split("/");
                    Map<String, Object> table = new Hashtable<String, Object>();
                    int num = Integer.parseInt(temp[0].toString());
                    table.put("image", images[num]);
                    table.put("name", name[num]);
                    table.put("price", temp[1]);
                    table.put("gap", temp[2]);
                    table.put("flag", temp[3]);
                    vector_blackmarket.add(table);
                }
                buf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 所有控件实例化
     */
    private void acquirWidget() {
        // Needs view_let and view_blackMarket from initViewPager(). Binds both list views to their
        // adapters and sends taps on market rows to the buy dialog.
        listview_let = (ListView) view_let.findViewById(R.id.listview_let);
        listview_blackMarket = (ListView) view_blackMarket.findViewById(R.id.listview_blackmarket);
        adapter_let = new Adapter_let();
        listview_let.setAdapter(adapter_let);
        adapter_blackMarket = new Adapter_blackMarket();
        listview_blackMarket.setAdapter(adapter_blackMarket);
        listview_blackMarket.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A finished game shows the end dialogs in place of the buy dialog.
                if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(0);
                else if (Integer.parseInt(record[2]) == 0)
                    exitCauseByHealthy(1);
                else if (Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(2);
                else {
                    // ListView positions match vector_blackmarket indices, because the adapter
                    // maps them one to one.
                    list_black = position;
                    Intent intent = new Intent(MainActivity.this, Dialogblack_buy.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("num", position);
                    intent.putExtras(bundle);
                    // onActivityResult dispatches on resultCode, so request code 1 is never
                    // checked.
                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    /**
     * 变成初始状态
     */
    public void init_state() {
        // Resets to a new game: cash 2000, debt 5000, health 100, reputation 100, no slots used,
        // day 1, and the current capacity, normally 100. It writes into the existing array, which
        // must have seven slots.
        record[0] = "2000";
        record[1] = "5000";
        record[2] = "100";
        record[3] = "100";
        record[4] = "0";
        record[5] = "1";
        record[6] = capcity_total + "";
    }

    /**
     * 黑市适配器
     */
    class Adapter_blackMarket extends BaseAdapter {

        /**
         * Reads vector_blackmarket live on each call. The vector should change only on the UI
         * thread and be followed by notifyDataSetChanged(), as ListView requires.
         */
        @Override
        public int getCount() {
            return vector_blackmarket.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ParserError")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Widget_blackMarket widget_blackMarket;
            // A new row inflates its layout once and caches its children in a holder stored as the
            // view tag. A recycled row takes the holder back from the tag.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.viewpager_blackmarketrow, null);
                widget_blackMarket = new Widget_blackMarket();
                widget_blackMarket.imageview_goods2 = (ImageView) convertView
                        .findViewById(R.id.imageview_goods2);
                widget_blackMarket.imageview_exclamation = (ImageView) convertView
                        .findViewById(R.id.imageview_Exclamation);
                widget_blackMarket.imageview_sell = (ImageButton) convertView
                        .findViewById(R.id.imageview_sell);
                widget_blackMarket.textview_introduction2 = (TextView) convertView
                        .findViewById(R.id.textview_introduction2);
                widget_blackMarket.textview_price2 = (TextView) convertView
                        .findViewById(R.id.textview_price2);
                widget_blackMarket.textview_gap = (TextView) convertView
                        .findViewById(R.id.textview_gap);
                widget_blackMarket.imageview_pu = (ImageView) convertView
                        .findViewById(R.id.imageview_pu1);
                convertView.setTag(widget_blackMarket);
            } else {
                widget_blackMarket = (Widget_blackMarket) convertView.getTag();
            }

            // Held goods show the marker, a sell button and the signed gap. The else branch must
            // clear all of these, because a recycled row may still show a held good's state.
            if (vector_blackmarket.get(position).get("flag").toString().equals("1")) {
                widget_blackMarket.imageview_exclamation.setImageResource(R.drawable.exclamation);
                widget_blackMarket.imageview_sell.setVisibility(View.VISIBLE);
                widget_blackMarket.imageview_sell.setBackgroundResource(R.drawable.imagebutton_sell);

                // A gap of 20 shows "+20" in color place4, a gap of -15 shows "-15" in place5, and
                // a gap of 0 shows "+0".
                if (Integer.parseInt(vector_blackmarket.get(position).get("gap").toString().trim()) >= 0) {
                    widget_blackMarket.textview_gap.setText("+"
                            + vector_blackmarket.get(position).get("gap").toString());
                    widget_blackMarket.textview_gap.setTextColor(MainActivity.instance
                            .getResources().getColor(R.color.place4));
                } else {
                    widget_blackMarket.textview_gap.setText("-"
                            + Math.abs(Integer.parseInt(vector_blackmarket.get(position).get("gap")
                                    .toString().trim())));
                    widget_blackMarket.textview_gap.setTextColor(MainActivity.instance
                            .getResources().getColor(R.color.place5));
                }
                // A fresh listener is attached on each bind, capturing this row's position.
                widget_blackMarket.imageview_sell.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same end-of-game gate as the buy path.
                        if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                            exitCauseByHealthy(0);
                        else if (Integer.parseInt(record[2]) == 0)
                            exitCauseByHealthy(1);
                        else if (Integer.parseInt(record[5]) >= 40)
                            exitCauseByHealthy(2);
                        else
                        {
                            String t = null;
                            Intent intent = new Intent(MainActivity.this, DialogBlack_sell.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("name", vector_blackmarket.get(position).get("name").toString());
                            // Finds the held count to pass to the sell dialog. If no store row
                            // matches, "count_let" is sent as null.
                            for (int i = 0; i < vector_let.size(); i++) {
                                if (vector_blackmarket.get(position).get("name").toString().trim().equals(vector_let.get(i).get("name").toString().trim()))
                                {
                                    t = vector_let.get(i).get("count_let").toString().trim();
                                    break;
                                }
                            }
                            bundle.putString("count_let", t);
                            intent.putExtras(bundle);
                            // The result is handled as resultCode 2 in onActivityResult.
                            startActivityForResult(intent, 2);
                        }
                    }
                });

            } else {
                widget_blackMarket.imageview_sell.setVisibility(View.INVISIBLE);
                widget_blackMarket.imageview_exclamation.setImageBitmap(null);
                widget_blackMarket.imageview_sell.setImageBitmap(null);
                widget_blackMarket.textview_gap.setText("");
                widget_blackMarket.imageview_sell.setOnClickListener(null);
            }

            // The divider bitmap is decoded again on every bind.
            Bitmap b = BitmapFactory.decodeResource(getResources(),
                    R.drawable.splitline_table_dottedline);
            widget_blackMarket.imageview_pu.setBackgroundDrawable(Tile.getTiledDrawable(b));

            // image holds an Integer resource id in every row, including rows loaded from file, so
            // the cast holds.
            widget_blackMarket.imageview_goods2.setImageResource((Integer) vector_blackmarket.get(
                    position).get("image"));
            widget_blackMarket.textview_introduction2.setText(vector_blackmarket.get(position)
                    .get("name").toString());
            widget_blackMarket.textview_price2.setText(vector_blackmarket.get(position).get(
                    "price").toString());

            return convertView;
        }

    }

    // Holder for one market row's child views, kept in the row's tag.
    static class Widget_blackMarket {
        ImageView imageview_goods2;
        ImageView imageview_exclamation;
        ImageButton imageview_sell;
        ImageView imageview_pu;
        TextView textview_introduction2;
        TextView textview_price2;
        TextView textview_gap;
    }

    /**
     * 仓库适配器
     */
    class Adapter_let extends BaseAdapter {

        /**
         * Reads vector_let live, one row per store entry. The same notify rule as the market
         * adapter applies.
         */
        @Override
        public int getCount() {
            return vector_let.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Widget_let widget_let;
            // Same holder pattern as the market rows.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.viewpager_letrow, null);
                widget_let = new Widget_let();
                widget_let.imageview_goods = (ImageView) convertView
                        .findViewById(R.id.imageview_goods);
                widget_let.textview_introduction = (TextView) convertView
                        .findViewById(R.id.textview_introduction);
                widget_let.textview_price = (TextView) convertView
                        .findViewById(R.id.textview_price);
                widget_let.textview_count = (TextView) convertView
                        .findViewById(R.id.textview_count);
                widget_let.imageview_pu1 = (ImageView) convertView.findViewById(R.id.imageview_pu1);
                convertView.setTag(widget_let);
            } else {
                widget_let = (Widget_let) convertView.getTag();
            }

            Bitmap bitmap_pu1 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.splitline_table_dottedline);
            widget_let.imageview_pu1.setBackgroundDrawable(Tile.getTiledDrawable(bitmap_pu1));

            // image is parsed through toString(), so this works whether it is stored as an Integer
            // or a String.
            widget_let.imageview_goods.setImageResource(Integer.parseInt(vector_let.get(position)
                    .get("image").toString()));
            widget_let.textview_introduction.setText(vector_let.get(position).get("name")
                    .toString());
            widget_let.textview_price.setText(vector_let.get(position).get("price").toString());
            widget_let.textview_count
                    .setText(vector_let.get(position).get("count_let").toString());

            return convertView;
        }

    }

    // Holder for one store row's child views.
    static class Widget_let {
        ImageView imageview_goods;
        ImageView imageview_pu1;
        TextView textview_introduction;// 描述
        TextView textview_price;
        TextView textview_count;
    }

    /**
     * 主界面数据实时刷新
     */
    class MyHandler extends Handler {
        /**
         * Only what 5, sent by MyThread, updates the bar. Other messages go to the default
         * handling.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
                display(msg);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 线程类
     */
    class MyThread implements Runnable {
        /**
         * Every second, copies record into the shared bundle and posts it as what 5. record[6] is
         * refreshed from capcity_total first, so capacity added in onActivityResult case 6 or
         * through setCapcity_total() shows within a second. The loop ends once flag_thread is
         * false.
         */
        @Override
        public void run() {
            while (flag_thread) {
                try {
                    Thread.sleep(1000);
                    msg = new Message();
                    bundle.putString("record0", record[0]);
                    bundle.putString("record1", record[1]);
                    bundle.putString("record2", record[2]);
                    bundle.putString("record3", record[3]);
                    bundle.putString("record4", record[4]);
                    bundle.putString("record5", record[5]);
                    record[6] = capcity_total + "";
                    // The "/" prefix makes the capacity field read as the second half of
                    // "used/capacity" beside the slots-used field.
                    bundle.putString("record6", "/" + record[6]);
                    msg.setData(bundle);
                    msg.what = 5;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Each public-place icon first moves the highlight: it clears the old icon's background and
    // sets bg_title on the tapped one. It then shows an end-of-game dialog or opens its own
    // dialog. Postal uses request 3, hospital 4 with current health, lottery 6 with cash, and red
    // cross 5 with reputation, all passed as strings.
    class Click implements OnClickListener {

        @SuppressLint("ParserError")
        @Override
        public void onClick(View v) {
            if (v == imageview_postal) {
                imageview.setBackgroundDrawable(null);
                imageview = imageview_postal;
                imageview.setBackgroundResource(R.drawable.bg_title);
                if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(0);
                else if (Integer.parseInt(record[2]) == 0)
                    exitCauseByHealthy(1);
                else if (Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(2);
                else {
                    Intent intent = new Intent(MainActivity.this, Dialog_publicpostal.class);
                    startActivityForResult(intent, 3);
                }
            } else if (v == imageview_hospital) {
                imageview.setBackgroundDrawable(null);
                imageview = imageview_hospital;
                imageview.setBackgroundResource(R.drawable.bg_title);
                if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(0);
                else if (Integer.parseInt(record[2]) == 0)
                    exitCauseByHealthy(1);
                else if (Integer.parseInt(record[5]) >= 40) {
                    exitCauseByHealthy(2);
                } else {
                    Intent intent = new Intent(MainActivity.this, Dialog_publichospital.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("health", record[2]);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 4);
                }
            } else if (v == imageview_lottery) {
                imageview.setBackgroundDrawable(null);
                imageview = imageview_lottery;
                imageview.setBackgroundResource(R.drawable.bg_title);
                if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(0);
                else if (Integer.parseInt(record[2]) == 0)
                    exitCauseByHealthy(1);
                else if (Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(2);
                else {
                    Intent intent = new Intent(MainActivity.this, Dialog_publiclottery.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cash", record[0]);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 6);
                }
            } else if (v == imageview_redcross) {
                imageview.setBackgroundDrawable(null);
                imageview = imageview_redcross;
                imageview.setBackgroundResource(R.drawable.bg_title);
                if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                    exitCauseByHealthy(0);
                else if (Integer.parseInt(record[2]) == 0)
                    exitCauseByHealthy(1);
                else if (Integer.parseInt(record[5]) >= 40) {
                    exitCauseByHealthy(2);
                } else {
                    Intent intent = new Intent(MainActivity.this, Dialog_publicredcross.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("reputation", record[3]);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 5);
                }
            }
        }

    }

    // Dispatches on resultCode, not requestCode: 1 buy, 2 sell, 3 postal debt payment, 4 hospital,
    // 5 red cross, 6 lottery capacity. A dialog closed without a result returns RESULT_CANCELED
    // (0), which matches no case, so nothing changes.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                // Saved in the field because loadData_Buy() reads list_num directly.
                list_num = data.getExtras().getInt("count");

                int price = Integer.parseInt(vector_blackmarket.get(list_black).get("price")
                        .toString());
                String goods = vector_blackmarket.get(list_black).get("name").toString();

                // buy() returns 1 for too little cash, 2 for too little room, 3 for both, and 4
                // when the purchase fits. Only 4 changes state.
                switch (buy(list_num, price, goods)) {
                    case 1:
                        Toast.makeText(MainActivity.this, "钱不够用啊，赶紧挣钱吧！", Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(MainActivity.this, "您的地方太小了，放不下啊！", Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 3:
                        Toast.makeText(MainActivity.this, "你的钱太少买不了，房间拥挤放不下",
                                Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        loadData_Buy(list_black);
                        // Both adapters are notified because a purchase can change a market row's
                        // flag, gap and position as well as the store list.
                        adapter_blackMarket.notifyDataSetChanged();
                        adapter_let.notifyDataSetChanged();
                        break;
                }

                break;
            case 2:
                int count_let = data.getExtras().getInt("count");
                String name = data.getExtras().getString("name");
                loadData_sell(count_let, name);
                adapter_blackMarket.notifyDataSetChanged();
                adapter_let.notifyDataSetChanged();
                break;
            case 3:
                imageview.setBackgroundDrawable(null);
                int cash = data.getExtras().getInt("cash");
                // Payment is capped at the debt. With debt 5000, paying 2000 lowers cash by 2000
                // and leaves debt 3000. Paying 6000 lowers cash by only 5000 and sets debt to 0.
                if (Integer.parseInt(record[1]) - cash >= 0) {
                    record[0] = (Integer.parseInt(record[0]) - cash) + "";
                    record[1] = (Integer.parseInt(record[1]) - cash) + "";
                } else {
                    record[0] = (Integer.parseInt(record[0]) - Integer.parseInt(record[1])) + "";
                    record[1] = "0";
                }
                break;
            case 4:
                imageview.setBackgroundDrawable(null);
                int health_point = data.getExtras().getInt("health_point");
                // Each health point costs 3500. Buying 2 points takes 7000 cash and adds 2 health.
                record[0] = (Integer.parseInt(record[0]) - health_point * 3500) + "";
                record[2] = (Integer.parseInt(record[2]) + health_point) + "";
                break;
            case 5:
                imageview.setBackgroundDrawable(null);
                int reputation_inc = data.getExtras().getInt("reputation_inc");
                int cash_devote = data.getExtras().getInt("cash_devote");
                // Cash drops by the donation, and reputation rises by the reported amount.
                record[0] = (Integer.parseInt(record[0]) - cash_devote) + "";
                record[3] = (Integer.parseInt(record[3]) + reputation_inc) + "";
                break;
            case 6:
                imageview.setBackgroundDrawable(null);
                int capcity = data.getExtras().getInt("capcity");
                // Each capacity unit costs 10000 cash. record[6] follows capcity_total on the next
                // MyThread tick.
                record[0] = (Integer.parseInt(record[0]) - capcity * 10000) + "";
                capcity_total += capcity;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 购买
     */
    @SuppressLint("ParserError")
    private int buy(int num, int price, String goods) {
        // Only checks; it changes nothing. Goods named "走私汽车" (name[7]) take occupy slots each,
        // other goods one. Example: with cash 2000, 5 units at 300 cost 1500 and pass. With 98 of
        // 100 slots used, 98 + 5 = 103 exceeds capacity, so the result is 2.
        if (num * price <= Integer.parseInt(record[0].toString())) {
            if (goods.equals("走私汽车")) {
                if (occupy * num + Integer.parseInt(record[4].toString()) <= capcity_total) {
                    return 4;
                } else
                    return 2;
            } else {
                if (Integer.parseInt(record[4].toString()) + num <= capcity_total)
                    return 4;
                else
                    return 2;
            }
        } else if (num * price > Integer.parseInt(record[0].toString())) {
            if (goods.equals("走私汽车")) {
                if (occupy * num + Integer.parseInt(record[4].toString()) <= capcity_total) {
                    return 1;
                } else
                    return 3;
            } else {
                if (Integer.parseInt(record[4].toString()) + num <= capcity_total)
                    return 1;
                else
                    return 3;
            }

        }
        return 0;
    }

    /**
     * 购买之后数据读取
     */
    @SuppressLint("ParserError")
    private void loadData_Buy(int index) {
        // Applies a purchase that buy() accepted for row index and list_num units. price_buy is
        // read before the row may move, so the right price is charged.
        int total_black;
        int total_let;
        int total_count;
        int price_level;
        int gap;
        int price_buy = Integer.parseInt(vector_blackmarket.get(index).get("price").toString()
                .trim());

        // A good not yet held becomes a new store row at the buy price. Its market row is flagged
        // and moved to the front, so the index is no longer valid after that move.
        if (vector_blackmarket.get(index).get("flag").toString().trim().equals("0")) {
            Map<String, Object> table_let = new Hashtable<String, Object>();
            table_let.put("image", vector_blackmarket.get(index).get("image"));
            table_let.put("name", vector_blackmarket.get(index).get("name"));
            table_let.put("price", vector_blackmarket.get(index).get("price"));
            table_let.put("count_let", list_num);
            vector_let.add(table_let);

            Map<String, Object> table_black = vector_blackmarket.get(index);
            table_black.put("flag", "1");
            table_black.put("gap", 0);

            vector_blackmarket.remove(index);
            vector_blackmarket.insertElementAt(table_black, 0);
        } else {
            for (int i = 0; i < vector_let.size(); i++) {
                if (vector_blackmarket
                        .get(index)
                        .get("name")
                        .toString()
                        .trim()
                        .equals(vector_let.get(i).get("name").toString().trim())) {
                    // Merges into a weighted average cost. 10 held at 100 (1000) plus 5 bought at
                    // 130 (650) give 1650 / 15 = 110, and gap becomes 130 - 110 = 20. Integer
                    // division truncates the average.
                    total_black = price_buy * list_num;
                    total_let = Integer.parseInt(vector_let.get(i).get("price").toString().trim())
                            * Integer.parseInt(vector_let.get(i).get("count_let").toString().trim());
                    total_count = Integer.parseInt(vector_let.get(i).get("count_let").toString()
                            .trim()) + list_num;
                    price_level = (total_black + total_let) / total_count;
                    vector_let.get(i).put("price", price_level);
                    vector_let.get(i).put("count_let", total_count);

                    gap = price_buy - price_level;
                    vector_blackmarket.get(index).put("gap", gap);
                }
            }
        }
        // Cash cannot go negative here. buy() returned 4 only when list_num times this same row's
        // price fit within cash.
        record[4] = (list_num + Integer.parseInt(record[4].toString()))
                + "";
        record[0] = (Integer.parseInt(record[0].toString()) - list_num
                * price_buy)
                + "";
    }

    /**
     * 卖出之后的数据读取
     */
    @SuppressLint("ParserError")
    private void loadData_sell(int num, String name) {

        // Applies a sale of num units of name. It trims or removes the store row and regroups held
        // goods at the front of the market. It then frees slots and adds market price times num to
        // cash. Finally it may roll the good's random event and warns when health or reputation
        // falls below the threshold.
        int price = 0;
        int i;
        for (i = 0; i < vector_let.size(); i++) {
            if (name.equals(vector_let.get(i).get("name").toString().trim())) {
                // Selling the whole stock removes the store row and clears the market row's flag
                // and gap, so its sell button disappears.
                if (num == Integer.parseInt(vector_let.get(i).get("count_let").toString().trim())) {
                    vector_let.remove(i);
                    // Reusing i is harmless because the break below leaves the outer loop right
                    // after.
                    for (i = 0; i < vector_blackmarket.size(); i++) {
                        if (name.equals(vector_blackmarket.get(i).get("name").toString().trim())) {
                            vector_blackmarket.get(i).put("flag", "0");
                            vector_blackmarket.get(i).put("gap", 0);
                            break;
                        }
                    }
                } else {
                    vector_let
                            .get(i)
                            .put("count_let",
                                    Integer.parseInt(vector_let.get(i).get("count_let").toString()
                                            .trim())
                                            - num);
                }
                break;
            }
        }

        // Moves every flagged row to the front. Removing at i and inserting at 0 shifts only
        // earlier rows, so the scan still visits each later row once. [A0, B1, C1] becomes [B, A,
        // C] and then [C, B, A].
        for (i = 0; i < vector_blackmarket.size(); i++) {
            if (vector_blackmarket.get(i).get("flag").toString().trim().equals("1")) {
                Map<String, Object> table = vector_blackmarket.get(i);
                vector_blackmarket.remove(i);
                vector_blackmarket.insertElementAt(table, 0);
            }
        }

        // name[7] frees occupy slots per unit, other goods one slot.
        if (name.equals("走私汽车")) {
            record[4] = (Integer.parseInt(record[4].toString().trim()) - occupy * num) + "";
        } else {
            record[4] = (Integer.parseInt(record[4].toString().trim()) - num) + "";
        }

        // The sell button exists only on market rows, so the name is found here and its current
        // market price is used.
        for (i = 0; i < vector_blackmarket.size(); i++) {
            if (name.equals(vector_blackmarket.get(i).get("name").toString())) {
                price = Integer.parseInt(vector_blackmarket.get(i).get("price").toString().trim());
                break;
            }
        }
        record[0] = (Integer.parseInt(record[0].toString()) + price * num) + "";
        // Goods at name indices 2, 4, 6, 0, 7 and 5 have chances 100, 50, 20, 150, 10 and 100 out
        // of 1000, with prompt codes 2 to 7. Indices 3 and 1 use codes 8 and 9 with negative
        // losses, so their events add 5 health and 5 reputation.
        if (name.equals("伪劣化妆品")) {
            recordChange_sell(100, 2, 5, 5);
        } else if (name.equals("假白酒(剧毒)")) {
            recordChange_sell(50, 3, 10, 10);
        } else if (name.equals("<红楼春梦>")) {
            recordChange_sell(20, 4, 15, 15);
        } else if (name.equals("盗版光碟")) {
            recordChange_sell(150, 5, 2, 2);
        } else if (name.equals("走私汽车")) {
            recordChange_sell(10, 6, 30, 30);
        } else if (name.equals("水货手机")) {
            recordChange_sell(100, 7, 5, 5);
        } else if (name.equals("进口玩具")) {
            recordChange_sell(100, 8, -5, -5);
        } else if (name.equals("进口香烟")) {
            recordChange_sell(100, 9, -5, -5);
        }

        // Warnings appear for values 1 to 19. A value of 0 is left to the end-of-game handling.
        if (Integer.parseInt(record[3]) < health_reputation && Integer.parseInt(record[3]) > 0)
            prompt(1);
        if (Integer.parseInt(record[2]) < health_reputation && Integer.parseInt(record[2]) > 0)
            prompt(0);
    }

    /**
     * 出售后名誉与健康变化
     */
    public void recordChange_sell(int probality, int t, int health, int reputation) {
        // The event fires when nextInt(1000) is below probality, so 100 means a 10% chance. On a
        // hit it shows prompt t and subtracts the given health and reputation; negative values
        // turn these into gains. Both stats are then clamped to 0..100 whether or not the event
        // fired, and zero health opens the code-1 dialog. Example: health 98 plus 5 becomes 103,
        // clamped to 100 with a toast.
        if (rd.nextInt(1000) < probality) {
            prompt(t);
            record[3] = (Integer.parseInt(record[3].toString().trim()) - reputation) + "";
            record[2] = (Integer.parseInt(record[2].toString().trim()) - health) + "";
        }

        if (Integer.parseInt(record[3]) > 100) {
            record[3] = "100";
            Toast.makeText(this, "您的名誉非常好，不能再加了", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(record[3]) < 0)
            record[3] = "0";

        if (Integer.parseInt(record[2]) > 100) {
            record[2] = "100";
            Toast.makeText(this, "您现在非常健康，加强锻炼啊！", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(record[2]) <= 0) {
            record[2] = "0";
            exitCauseByHealthy(1);
        }
    }

    /**
     * 现场
     */
    @SuppressLint("ParserError")
    public void prompt(int t) {
        // Shows one message dialog. t 0 warns of low health, 1 warns of low reputation, and 2 to 9
        // describe the sale events chosen in loadData_sell(). Any other t leaves the text empty.
        // The dialog is two thirds of the screen wide and one third high and closes on its button.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
        dialog.setContentView(R.layout.place);
        ImageButton place_imagebutton = (ImageButton) dialog.findViewById(R.id.place_imagbutton);
        TextView place_textview = (TextView) dialog.findViewById(R.id.place_textview);

        if (t == 0) {
            place_textview.setText("先生，您的健康值小于" + health_reputation
                    + "，赶快到医院治疗吧！人生最痛苦的事就是人死了钱没花了。");
        } else if (t == 1) {
            place_textview.setText("先生，您的名誉值小于" + health_reputation
                    + "，到红十字捐钱可以挽回名誉，否则会影响社会对您的评价");
        } else if (t == 2) {
            place_textview.setText("你卖的化妆品导致一位姑娘毁容了，将你告上法庭，声望-5,姑娘的男朋友把你打进医院，健康-5。");

        } else if (t == 3) {
            place_textview.setText("你卖的假白酒导致一人中毒死亡，将你告上法庭，声望-10, 老乡请你喝酒，正巧拿的是你卖的假白酒，喝完后你就中毒了，健康-10。");
        } else if (t == 4) {
            place_textview.setText("由于禁书的普及，导致犯罪率提高，你的书不小心流落到了警察手里，声望-15,由于好奇你也看了禁书，看完叫了小姐，染上花柳病，健康-15。");
        } else if (t == 5) {
            place_textview.setText("盗版光碟,你出现在这一片的频率太高，当街被城管抓了，声望-2。遇到地头蛇，由于你没有交保护费，将你痛打了一顿，健康-2。");
        } else if (t == 6) {
            place_textview.setText("走私汽车,走私严重破坏社会经济秩序，影响国家税收，你的走私车辆不幸被查获了，声望-30,为了赔偿国家经济损失，为自己减刑，你卖掉了自己的一个肾，健康-30。");
        } else if (t == 7) {
            place_textview.setText("水货手机,有人把你卖的手机发到微博上，被告知是山寨货，找你赔钱，声望-5,买手机的人生气将手机扔在你头上，山寨货太结实了，你的头被打破了，健康-5。");
        } else if (t == 8) {
            place_textview.setText("进口玩具,进口玩具更安全环保，保护祖国花朵的身心健康，声望+5,赚着良心钱心情大好，你去做了个按摩，健康+5。");
        } else if (t == 9) {
            place_textview.setText("进口香烟,进口香烟焦油量低，有效减少了人们患肺癌的几率，声望+5,你也开始抽起了进口香烟，降低患癌几率，健康+5。");
        }

        place_imagebutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(screenWidth * 2 / 3, screenHeight / 3);

        dialog.show();
    }

    /**
     * 时间结束后处理
     */
    public void timeOver() {
        // On day exactly 40, ends the game with bigTotal() for positive net worth and smallTotal()
        // for zero or below. Before day 40, zero health opens the code-1 dialog and anything else
        // moves on a day. Past day 40 nothing happens.
        if (record[5].equals("40") && totalProperty() <= 0) {
            smallTotal();
        } else if (record[5].equals("40") && totalProperty() > 0) {
            bigTotal();
        }
        if (Integer.parseInt(record[5]) < 40) {
            if (Integer.parseInt(record[2]) == 0)
                exitCauseByHealthy(1);
            else
                change_place();
        }
    }

    /**
     * 时间结束 自动换地点
     */
    private void change_place() {
        // Advances one day and grows the debt by 10%, truncated: 5000 becomes 5500 and 1999
        // becomes 2198. It then rolls a new market and fires random events from vector_place.
        record[5] = (Integer.parseInt(record[5]) + 1) + "";
        record[1] = (int) (Integer.parseInt(record[1]) * 1.1) + "";
        loadData_blackMarket();
        // The market adapter is notified before the event loop. Events may change prices and rows
        // again and notify again themselves.
        adapter_blackMarket.notifyDataSetChanged();
        vector_record.clear();
        for (int i = 0; i < vector_place.size(); i++) {
            int num = rd.nextInt(1000);
            // An event fires when nextInt(1000) is below its probability, so 50 means a 5% chance.
            if (num < Integer.parseInt(vector_place.get(i).get("probability").toString().trim())) {
                // 同一类事件本次只出现一次
                int j;
                // Skips an event whose appear group already fired today, so at most one event per
                // group shows.
                for (j = 0; j < vector_record.size(); j++) {
                    if (vector_record.get(j).equals(
                            vector_place.get(i).get("appear").toString().trim())) {
                        break;
                    }
                }
                if (j != vector_record.size())
                    continue;
                vector_record.add(vector_place.get(i).get("appear").toString().trim());

                // Each fired event opens its own dialog, so several may stack on one day.
                final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
                dialog.setContentView(R.layout.place);
                ImageButton place_imagebutton = (ImageButton) dialog
                        .findViewById(R.id.place_imagbutton);
                TextView place_textview = (TextView) dialog.findViewById(R.id.place_textview);

                place_textview.setText(vector_place.get(i).get("event").toString());
                place_imagebutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                dialog.getWindow().setLayout(screenWidth * 2 / 3, screenHeight / 3);
                dialog.show();

                // The event kind decides the effect. 1 multiplies a good's price, 2 divides it, 3
                // gives free units, and 4 forces a purchase at a set price. 5 takes a percentage
                // of cash, 6 adds or takes a fixed sum, 7 destroys a percentage of held units, and
                // 8 lowers health.
                int flag = Integer.parseInt(vector_place.get(i).get("num").toString().trim());

                int a, count;
                int pre;
                String goods;
                switch (flag) {
                    case 1:

                        goods = vector_place.get(i).get("goods").toString().trim();
                        count = Integer.parseInt(vector_place.get(i).get("change").toString().trim());

                        int pos;
                        for (pos = 0; pos < vector_blackmarket.size(); pos++) {
                            if (vector_blackmarket.get(pos).get("name").toString().trim()
                                    .equals(goods)) {
                                // gap is price minus store cost, so d = a - c recovers the store
                                // cost. Example: price 100 and gap 20 mean a cost of 80. With
                                // change 3 the price becomes 300 and gap becomes 300 - 80 = 220.
                                a = Integer.parseInt(vector_blackmarket.get(pos).get("price")
                                        .toString().trim());
                                vector_blackmarket.get(pos).put("price", a * count);
                                if (vector_blackmarket.get(pos).get("flag").toString().trim()
                                        .equals("1")) {
                                    int c = Integer.parseInt(vector_blackmarket.get(pos).get("gap")
                                            .toString().trim());
                                    int d = a - c;
                                    vector_blackmarket.get(pos).put("gap", a * count - d);
                                }
                                break;
                            }
                        }

                        // A good missing from today's market is added with a fresh price times
                        // change. It is flagged and placed first if held, otherwise appended.
                        if (pos == vector_blackmarket.size()) {
                            Map<String, Object> table = new Hashtable<String, Object>();
                            table.put("name", goods);

                            // record_k stays 0 when goods matches no name.
                            int record_k = 0;
                            for (int k = 0; k < name.length; k++) {
                                if (name[k].equals(goods)) {
                                    record_k = k;
                                    break;
                                }
                            }

                            table.put("image", images[record_k]);
                            pre = obtain_price(record_k);
                            table.put("price", pre * count);

                            int k;
                            for (k = 0; k < vector_let.size(); k++) {
                                if (goods.equals(vector_let.get(k).get("name").toString().trim())) {
                                    table.put("flag", "1");
                                    int n = Integer.parseInt(vector_let.get(k).get("price")
                                            .toString().trim());
                                    table.put("gap", pre * count - n);
                                    vector_blackmarket.insertElementAt(table, 0);
                                    break;
                                }
                            }
                            if (k == vector_let.size()) {
                                table.put("flag", "0");
                                table.put("gap", "0");
                                vector_blackmarket.add(table);
                            }
                        }
                        adapter_blackMarket.notifyDataSetChanged();
                        break;
                    case 2:

                        goods = vector_place.get(i).get("goods").toString().trim();
                        count = Integer.parseInt(vector_place.get(i).get("change").toString().trim());

                        int idx;
                        for (idx = 0; idx < vector_blackmarket.size(); idx++) {
                            if (vector_blackmarket.get(idx).get("name").toString().equals(goods)) {
                                a = Integer.parseInt(vector_blackmarket.get(idx).get("price")
                                        .toString().trim());
                                // Integer division: price 100 with change 4 becomes 25. With a
                                // store cost of 80, the gap becomes 25 - 80 = -55.
                                vector_blackmarket.get(idx).put("price", a / count);
                                if (vector_blackmarket.get(idx).get("flag").toString().equals("1")) {
                                    int c = Integer.parseInt(vector_blackmarket.get(idx).get("gap")
                                            .toString().trim());
                                    int d = a - c;
                                    vector_blackmarket.get(idx).put("gap", a / count - d);
                                }
                                break;
                            }
                        }

                        if (idx == vector_blackmarket.size()) {
                            Map<String, Object> table = new Hashtable<String, Object>();
                            table.put("name", goods);

                            int record_k = 0;
                            for (int k = 0; k < name.length; k++) {
                                if (name[k].equals(goods)) {
                                    record_k = k;
                                    break;
                                }
                            }

                            table.put("image", images[record_k]);
                            pre = obtain_price(record_k);
                            table.put("price", pre / count);

                            int k;
                            for (k = 0; k < vector_let.size(); k++) {
                                if (goods.equals(vector_let.get(k).get("name").toString().trim())) {
                                    table.put("flag", "1");
                                    int n = Integer.parseInt(vector_let.get(k).get("price")
                                            .toString().trim());
                                    table.put("gap", pre / count - n);
                                    vector_blackmarket.insertElementAt(table, 0);
                                    break;
                                }
                            }
                            if (k == vector_let.size()) {
                                table.put("flag", "0");
                                table.put("gap", "0");
                                vector_blackmarket.add(table);
                            }
                        }
                        adapter_blackMarket.notifyDataSetChanged();
                        break;
                    case 3:
                        goods = vector_place.get(i).get("goods").toString().trim();
                        count = Integer.parseInt(vector_place.get(i).get("change").toString().trim());
                        int count_pay = count;
                        // Free units are capped by free room. With 95 of 100 slots used and change
                        // 10, only 5 arrive; with the store full, none do.
                        if (Integer.parseInt(record[4]) + count_pay > capcity_total) {
                            count_pay = capcity_total - Integer.parseInt(record[4]);
                        } else {
                            count_pay = count;
                        }
                        if (count_pay != 0) {
                            int k;
                            for (k = 0; k < vector_let.size(); k++) {
                                if (vector_let.get(k).get("name").equals(goods)) {
                                    int price1 = Integer.parseInt(vector_let.get(k).get("price")
                                            .toString().trim());
                                    int count_let = Integer.parseInt(vector_let.get(k)
                                            .get("count_let").toString().trim());
                                    // The free units carry no cost. 10 held at 100 plus 5 free
                                    // give 1000 / 15 = 66 as the new average.
                                    int price_level = (price1 * count_let) / (count_pay + count_let);
                                    vector_let.get(k).put("price", price_level);
                                    vector_let.get(k).put("count_let", count_pay + count_let);
                                    break;
                                }
                            }
                            if (k == vector_let.size()) {
                                Map<String, Object> table = new Hashtable<String, Object>();
                                int record_l = 0;
                                for (int l = 0; l < name.length; l++) {
                                    if (name[l].equals(goods)) {
                                        record_l = l;
                                        table.put("image", images[record_l]);
                                        table.put("name", name[record_l]);
                                        // A good not yet held enters the store at cost 0.
                                        table.put("price", 0);
                                        table.put("count_let", count_pay);
                                        vector_let.add(table);
                                        break;
                                    }
                                }
                            }
                            // If the good is listed, its market row is flagged and its gap
                            // recomputed against the new store cost. Flagged rows are then moved
                            // to the front.
                            for (k = 0; k < vector_blackmarket.size(); k++) {
                                if (vector_blackmarket.get(k).get("name").toString().equals(goods)) {
                                    vector_blackmarket.get(k).put("flag", "1");
                                    pre = Integer.parseInt(vector_blackmarket.get(k).get("price")
                                            .toString().trim());
                                    for (int m = 0; m < vector_let.size(); m++) {
                                        if (goods.equals(vector_let.get(m).get("name").toString()
                                                .trim())) {
                                            int n = Integer.parseInt(vector_let.get(m).get("price")
                                                    .toString().trim());
                                            vector_blackmarket.get(k).put("gap", pre - n);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }

                            for (int m = 0; m < vector_blackmarket.size(); m++) {
                                if (vector_blackmarket.get(m).get("flag").toString().trim()
                                        .equals("1")) {
                                    Map<String, Object> table = vector_blackmarket.get(m);
                                    vector_blackmarket.remove(m);
                                    vector_blackmarket.insertElementAt(table, 0);
                                }
                            }
                        }
                        // used grows by the units actually received, which is 0 when the store was
                        // full.
                        record[4] = (Integer.parseInt(record[4].toString()) + count_pay) + "";

                        adapter_blackMarket.notifyDataSetChanged();
                        adapter_let.notifyDataSetChanged();
                        break;
                    case 4:
                        goods = vector_place.get(i).get("goods").toString().trim();
                        // price1 is the fixed price from the event's price column, charged per
                        // unit received.
                        int price1 = Integer
                                .parseInt(vector_place.get(i).get("price").toString().trim());
                        count = Integer.parseInt(vector_place.get(i).get("change").toString()
                                .trim());
                        // Units are capped by free room. For name[7] the cap is free slots divided
                        // by occupy, and used is then set to capacity.
                        if (goods.equals("走私汽车")) {
                            int f = occupy * count + Integer.parseInt(record[4]);
                            if (f <= capcity_total) {
                                record[4] = (occupy * count + Integer.parseInt(record[4].toString())) + "";
                            } else {
                                count = (capcity_total - Integer.parseInt(record[4])) / occupy;
                                record[4] = capcity_total + "";
                            }
                        } else {
                            int f = count + Integer.parseInt(record[4]);
                            if (f <= capcity_total) {
                                record[4] = (Integer.parseInt(record[4].toString()) + count) + "";
                            } else {
                                count = capcity_total - Integer.parseInt(record[4]);
                                record[4] = capcity_total + "";
                            }
                        }

                        int k;
                        for (k = 0; k < vector_let.size(); k++) {
                            if (vector_let.get(k).get("name").equals(goods)) {
                                int price = Integer.parseInt(vector_let.get(k).get("price")
                                        .toString());
                                int count_let = Integer.parseInt(vector_let.get(k)
                                        .get("count_let").toString());
                                // Weighted average cost: 10 held at 100 plus 5 at 160 give (1000 +
                                // 800) / 15 = 120.
                                int price_level = (price * count_let + price1 * count)
                                        / (count + count_let);
                                vector_let.get(k).put("price", price_level);
                                vector_let.get(k).put("count_let", count + count_let);
                                break;
                            }
                        }
                        if (k == vector_let.size()) {
                            // When no room was left, count is 0 and no store row is made.
                            if (count != 0) {
                                Map<String, Object> table = new Hashtable<String, Object>();
                                int record_l = 0;
                                for (int l = 0; l < name.length; l++) {
                                    if (name[l].equals(goods)) {
                                        record_l = l;
                                        table.put("image", images[record_l]);
                                        table.put("name", name[record_l]);
                                        table.put("price", price1);
                                        table.put("count_let", count);
                                        vector_let.add(table);
                                        break;
                                    }
                                }
                            }
                        }
                        if (count != 0) {
                            for (k = 0; k < vector_blackmarket.size(); k++) {
                                if (vector_blackmarket.get(k).get("name").toString().equals(goods)) {
                                    vector_blackmarket.get(k).put("flag", "1");
                                    pre = Integer.parseInt(vector_blackmarket.get(k).get("price")
                                            .toString().trim());
                                    for (int m = 0; m < vector_let.size(); m++) {
                                        if (goods.equals(vector_let.get(m).get("name").toString()
                                                .trim())) {
                                            int n = Integer.parseInt(vector_let.get(m).get("price")
                                                    .toString().trim());
                                            vector_blackmarket.get(k).put("gap", pre - n);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        for (int m = 0; m < vector_blackmarket.size(); m++) {
                            if (vector_blackmarket.get(m).get("flag").toString().trim()
                                    .equals("1")) {
                                Map<String, Object> table = vector_blackmarket.get(m);
                                vector_blackmarket.remove(m);
                                vector_blackmarket.insertElementAt(table, 0);
                            }
                        }

                        // Cash pays as far as it goes, and the rest is added to debt. Cash 300
                        // against a cost of 800 leaves cash 0 and debt 500 higher.
                        if (count != 0) {
                            if (Integer.parseInt(record[0].toString()) - price1 * count < 0) {
                                record[1] = (Integer.parseInt(record[1].toString()) - (Integer
                                        .parseInt(record[0].toString()) - price1 * count)) + "";
                                record[0] = "0";
                            } else
                                record[0] = (Integer.parseInt(record[0].toString()) - price1
                                        * count)
                                        + "";
                        }
                        adapter_blackMarket.notifyDataSetChanged();
                        adapter_let.notifyDataSetChanged();
                        break;
                    case 5:
                        count = Integer.parseInt(vector_place.get(i).get("change").toString()
                                .trim());
                        // Takes change percent of cash, multiplying before dividing. Cash 2000
                        // with change 10 loses 200.
                        record[0] = (Integer.parseInt(record[0]) - Integer.parseInt(record[0])
                                * count / 100)
                                + "";
                        break;
                    case 6:
                        count = Integer.parseInt(vector_place.get(i).get("change").toString()
                                .trim());
                        // change may be negative, and any shortfall moves to the debt. Cash 100
                        // with change -300 leaves cash 0 and debt 200 higher.
                        if (Integer.parseInt(record[0].toString().trim()) + count >= 0) {
                            record[0] = (Integer.parseInt(record[0].toString()) + count) + "";
                        } else {
                            record[1] = (Integer.parseInt(record[1].toString()) - (Integer
                                    .parseInt(record[0].toString()) + count)) + "";
                            record[0] = "0";
                        }
                        break;
                    case 7:
                        count = Integer.parseInt(vector_place.get(i).get("change").toString()
                                .trim());

                        int count1 = 0;
                        goods = vector_place.get(i).get("goods").toString().trim();
                        int l;
                        for (l = 0; l < vector_let.size(); l++) {
                            if (vector_let.get(l).get("name").toString().equals(goods)) {
                                count1 = Integer.parseInt(vector_let.get(l).get("count_let")
                                        .toString().trim());
                                // Removes change percent of held units, rounded down: 10 units at
                                // 30 lose 3 and keep 7. If none remain, the store row is removed
                                // and the market row is unflagged.
                                int count_let = count1 - (count1 * count / 100);

                                if (count_let == 0) {
                                    vector_let.remove(l);
                                    for (int n = 0; n < vector_blackmarket.size(); n++) {
                                        if (goods.equals(vector_blackmarket.get(n).get("name")
                                                .toString().trim())) {
                                            vector_blackmarket.get(n).put("flag", "0");

                                            break;
                                        }
                                    }
                                } else {
                                    vector_let.get(l).put("count_let", count_let);
                                }
                                break;
                            }
                        }

                        // Freed slots match the units removed, times occupy for name[7]. If the
                        // good is not held, count1 stays 0 and nothing changes.
                        if (goods.equals("走私汽车"))
                            record[4] = (Integer.parseInt(record[4].toString()) - count1 * count
                                    / 100 * occupy)
                                    + "";
                        else
                            record[4] = (Integer.parseInt(record[4].toString()) - count1 * count
                                    / 100)
                                    + "";
                        adapter_blackMarket.notifyDataSetChanged();
                        adapter_let.notifyDataSetChanged();
                        break;
                    case 8:
                        count = Integer.parseInt(vector_place.get(i).get("change").toString()
                                .trim());
                        // Health drops by change. Reaching 0 or below sets it to 0 and runs the
                        // end-of-game check. The low-health warning then follows for any value
                        // under 20, 0 included.
                        if (Integer.parseInt(record[2].toString()) - count > 0)
                            record[2] = (Integer.parseInt(record[2].toString()) - count) + "";
                        else {
                            record[2] = "0";
                            if (Integer.parseInt(record[2]) == 0 && Integer.parseInt(record[5]) >= 40)
                                exitCauseByHealthy(0);
                            else if (Integer.parseInt(record[2]) == 0)
                                exitCauseByHealthy(1);
                            else if (Integer.parseInt(record[5]) >= 40)
                                exitCauseByHealthy(2);
                        }
                        if (Integer.parseInt(record[2]) < health_reputation)
                            prompt(0);
                        break;
                }
            }
        }
    }

    // Code 1 is the zero-health dialog: confirm restarts through Initial, and cancel saves through
    // exit1() and quits. Codes 0 and 2 both go to the final tally, bigTotal() for positive net
    // worth and smallTotal() otherwise. Other codes do nothing.
    public void exitCauseByHealthy(int n) {
        final Dialog dialog;
        if (n == 1) {
            dialog = new Dialog(MainActivity.this, R.style.MyDialog);
            dialog.setContentView(R.layout.exit);
            ImageButton confirm = (ImageButton) dialog.findViewById(R.id.confirm);
            ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
            TextView textview = (TextView) dialog.findViewById(R.id.textview);
            textview.setText("您的健康值为0，无法进行交易，请重新开始或退出！");
            confirm.setBackgroundResource(R.drawable.imagebuttonprofit);
            cancel.setBackgroundResource(R.drawable.exitgame);
            confirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // finish() only schedules the close, so the remaining steps in this click
                    // still run.
                    MainActivity.instance.finish();
                    Editor editor = p.edit();
                    editor.putString("f", "2");
                    editor.commit();
                    Intent intent = new Intent(MainActivity.this, Initial.class);
                    startActivity(intent);
                    dialog.dismiss();
                }

            });
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    exit1();
                    dialog.dismiss();
                }
            });

            // Both sides follow the screen width: three quarters of it wide and three eighths of
            // it high.
            dialog.getWindow().setLayout(screenWidth * 3 / 4, screenWidth * 3 / 8);
            dialog.show();
        } else if (n == 0) {
            if (totalProperty() > 0) {
                bigTotal();
            } else {
                smallTotal();
            }
        } else if (n == 2) {
            if (totalProperty() > 0) {
                bigTotal();
            } else {
                smallTotal();
            }
        }

    }

    /**
     * 总资产
     */
    public int totalProperty() {
        // Net worth: each store row counts as units times average cost, plus cash, minus debt.
        // Example: 10 units at 100, cash 2000 and debt 5000 give 1000 + 2000 - 5000 = -2000.
        // Market prices are not used.
        int t = 0;
        for (int i = 0; i < vector_let.size(); i++) {
            int price = Integer.parseInt(vector_let.get(i).get("price").toString().trim());
            t += Integer.parseInt(vector_let.get(i).get("count_let").toString().trim()) * price;
        }
        t += Integer.parseInt(record[0].trim()) - Integer.parseInt(record[1].trim());
        return t;
    }

    /**
     * 盈利
     */
    public void bigTotal() {
        // Shown for positive net worth. Both buttons insert a score row with name, net worth,
        // health and reputation into Global.TABEL_NAME. Confirm then restarts through Initial and
        // closes this screen. Cancel opens Order with extra "1" and leaves this screen open. Each
        // press inserts a new row.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
        dialog.setContentView(R.layout.exit);
        ImageButton confirm = (ImageButton) dialog.findViewById(R.id.confirm);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
        TextView textview = (TextView) dialog.findViewById(R.id.textview);
        textview.setText("时间结束,恭喜您，盈利了，您可以选择重新开始或查看排行！");
        confirm.setBackgroundResource(R.drawable.imagebuttonprofit);
        cancel.setBackgroundResource(R.drawable.imageprofit);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                db = datebase.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", name_start);
                // The cash column receives net worth from totalProperty(), not cash on hand.
                values.put("cash", totalProperty());
                values.put("health", record[2]);
                values.put("reputation", record[3]);
                db.insert(Global.TABEL_NAME, null, values);
                db.close();

                Editor editor = p.edit();
                editor.putString("f", "2");
                editor.commit();
                Intent intent = new Intent(MainActivity.this, Initial.class);
                startActivity(intent);
                dialog.dismiss();
                MainActivity.instance.finish();
            }

        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                db = datebase.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", name_start);
                values.put("cash", totalProperty());
                values.put("health", record[2]);
                values.put("reputation", record[3]);
                db.insert(Global.TABEL_NAME, null, values);
                db.close();
                Intent intent = new Intent(MainActivity.this, Order.class);
                Bundle bundle = new Bundle();
                bundle.putString("1", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(screenWidth * 3 / 4, screenWidth * 3 / 8);
        dialog.show();
    }

    /**
     * 亏损
     */
    public void smallTotal() {
        // Shown for zero or negative net worth, and no score is saved. Confirm restarts through
        // Initial; cancel saves through exit1() and quits.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
        dialog.setContentView(R.layout.exit);
        ImageButton confirm = (ImageButton) dialog.findViewById(R.id.confirm);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
        TextView textview = (TextView) dialog.findViewById(R.id.textview);
        textview.setText("游戏时间结束,根据统计，您现在总资产是负数，请选择重新开始或退出！");
        confirm.setBackgroundResource(R.drawable.imagebuttonprofit);
        cancel.setBackgroundResource(R.drawable.exitgame);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Editor editor = p.edit();
                editor.putString("f", "2");
                editor.commit();
                Intent intent = new Intent(MainActivity.this, Initial.class);
                startActivity(intent);
                dialog.dismiss();
                MainActivity.instance.finish();
            }

        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exit1();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(screenWidth * 3 / 4, screenWidth * 3 / 8);
        dialog.show();

    }

    /**
     * 显示
     */
    private void display(Message msg) {
        // Runs on the UI thread through MyHandler. Copies the seven strings to the status bar as
        // they are, with record6 keeping its "/" prefix.
        textview_cash.setText(msg.getData().getString("record0"));
        textview_debt.setText(msg.getData().getString("record1"));
        textview_health.setText(msg.getData().getString("record2"));
        textview_reputation.setText(msg.getData().getString("record3"));
        textview_store.setText(msg.getData().getString("record4"));
        textview_clendar.setText(msg.getData().getString("record5"));
        textview_capacity.setText(msg.getData().getString("record6"));
    }

    @Override
    public void onBackPressed() {
        // Back asks through exit() instead of closing at once.
        exit();
    }

    @Override
    protected void onDestroy() {
        // Ends the refresh thread on every way out, the restarts included.
        flag_thread = false;
        super.onDestroy();
    }

    /**
     * 数据存储
     */
    void exit() {
        // Confirm saves and quits; cancel only closes the dialog. With storage mounted, it writes
        // record.txt as one seven-field line ending in capcity_total, let.txt as index/price/count
        // lines and record_black.txt as index/price/gap/flag lines. These are the formats
        // loadData() reads. FileWriter replaces each file's old content.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
        dialog.setContentView(R.layout.exit);
        ImageButton confirm = (ImageButton) dialog.findViewById(R.id.confirm);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    path = Environment.getExternalStorageDirectory();
                    file_record = new File(path + "/record.txt");
                    file_let = new File(path + "/let.txt");
                    file_black = new File(path + "/record_black.txt");
                    // 保存日历文件
                    try {
                        BufferedWriter buffer = new BufferedWriter(new FileWriter(file_record));
                        buffer.write(record[0] + "/" + record[1] + "/" + record[2] + "/" + record[3]
                                + "/" + record[4] + "/" + record[5] + "/" + capcity_total);
                        buffer.flush();
                        buffer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 保存库存文件
                    try {
                        BufferedWriter bfw = new BufferedWriter(new FileWriter(file_let));
                        for (int i = 0; i < vector_let.size(); i++) {
                            // The index is found by name, and a row whose name is not in name is
                            // left out.
                            for (int j = 0; j < name.length; j++) {
                                if (vector_let.get(i).get("name").equals(name[j])) {
                                    bfw.write(j + "/" + vector_let.get(i).get("price").toString()
                                            + "/" + vector_let.get(i).get("count_let").toString()
                                            + "\n");
                                    break;
                                }
                            }
                        }
                        bfw.flush();
                        bfw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 保存市场文件
                    try {
                        // Rows are written in vector order, so held goods are still in front after
                        // a resume.
                        BufferedWriter re = new BufferedWriter(new FileWriter(file_black));
                        for (int i = 0; i < vector_blackmarket.size(); i++) {
                            for (int j = 0; j < name.length; j++) {
                                if (vector_blackmarket.get(i).get("name").equals(name[j])) {
                                    re.write(j
                                            + "/"
                                            + vector_blackmarket.get(i).get("price").toString()
                                            + "/"
                                            + vector_blackmarket.get(i).get("gap").toString()
                                            + "/"
                                            + vector_blackmarket.get(i).get("flag").toString()
                                            + "\n");
                                    break;
                                }
                            }
                        }
                        re.flush();
                        re.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Name and avatar go to preferences even without storage. The refresh thread is
                // then stopped and the screen finished.
                Editor editor = p.edit();
                editor.putString("name", name_start);
                editor.putInt("count", figure_index);
                editor.commit();
                flag_thread = false;
                MainActivity.instance.finish();
                dialog.dismiss();
            }

        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(screenWidth * 3 / 4, screenWidth * 3 / 8);
        dialog.show();
    }

    /**
     * 时间结束存储
     */
    public void exit1() {
        // Saves the same three files as exit() without asking, then preferences, then stops the
        // thread and finishes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
            file_record = new File(path + "/record.txt");
            file_let = new File(path + "/let.txt");
            file_black = new File(path + "/record_black.txt");
            // 保存日历文件
            try {
                BufferedWriter buffer = new BufferedWriter(new FileWriter(file_record));
                buffer.write(record[0] + "/" + record[1] + "/" + record[2] + "/" + record[3] + "/"
                        + record[4] + "/" + record[5] + "/" + capcity_total);
                buffer.flush();
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 保存库存文件
            try {
                BufferedWriter bfw = new BufferedWriter(new FileWriter(file_let));
                for (int i = 0; i < vector_let.size(); i++) {
                    for (int j = 0; j < name.length; j++) {
                        if (vector_let.get(i).get("name").equals(name[j])) {
                            bfw.write(j + "/" + vector_let.get(i).get("price").toString() + "/"
                                    + vector_let.get(i).get("count_let").toString() + "\n");
                            break;
                        }
                    }
                }
                bfw.flush();
                bfw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 保存市场文件
            for (int i = 0; i < vector_blackmarket.size(); i++) {
                // A row without gap yields null, and toString() throws. The catch stores "0" so
                // the write loop below can call toString() on every row. Hashtable cannot hold a
                // null value, so a missing key is the only way gap can be absent.
                try {
                    vector_blackmarket.get(i).get("gap").toString();
                } catch (Exception e) {
                    vector_blackmarket.get(i).put("gap", "0");
                }
            }
            try {
                BufferedWriter re = new BufferedWriter(new FileWriter(file_black));
                for (int i = 0; i < vector_blackmarket.size(); i++) {
                    for (int j = 0; j < name.length; j++) {
                        if (vector_blackmarket.get(i).get("name").equals(name[j])) {
                            re.write(j + "/" + vector_blackmarket.get(i).get("price").toString()
                                    + "/" + vector_blackmarket.get(i).get("gap").toString() + "/"
                                    + vector_blackmarket.get(i).get("flag").toString() + "\n");
                            break;
                        }
                    }
                }
                re.flush();
                re.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Editor editor = p.edit();
        editor.putString("name", name_start);
        editor.putInt("count", figure_index);
        editor.commit();
        flag_thread = false;
        MainActivity.instance.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Opens the Menu activity whenever the options menu is requested, and returns false so the
        // system shows no options menu.
        Intent data = new Intent(MainActivity.this, com.galberia.view.Menu.class);

        startActivity(data);
        return false;
    }

    // Draws a fresh price for good i, keeps it in price[i] and returns it. Since nextInt(n) gives
    // 0..n-1, the ranges are: 0 → 5..59, 1 → 50..499, 2 → 50..249, 3 → 50..149, 4 → 300..2799, 5 →
    // 500..1499, 6 → 4000..10999, 7 → 12000..27999. An i outside 0..7 throws on price[i].
    private int obtain_price(int i) {
        switch (i) {
            case 0:
                price[0] = rd.nextInt(55) + 5;
                break;
            case 1:
                price[1] = rd.nextInt(450) + 50;
                break;
            case 2:
                price[2] = rd.nextInt(200) + 50;
                break;
            case 3:
                price[3] = rd.nextInt(100) + 50;
                break;
            case 4:
                price[4] = rd.nextInt(2500) + 300;
                break;
            case 5:
                price[5] = rd.nextInt(1000) + 500;
                break;
            case 6:
                price[6] = rd.nextInt(7000) + 4000;
                break;
            case 7:
                price[7] = rd.nextInt(16000) + 12000;
                break;
        }

        return price[i];
    }

    // Current capacity, which MyThread copies into record[6].
    public int getCapcity_total() {
        return capcity_total;
    }

    // The new value reaches the status bar on the next MyThread tick and is saved by exit() and
    // exit1().
    public void setCapcity_total(int capcity_total) {
        this.capcity_total = capcity_total;
    }

}
