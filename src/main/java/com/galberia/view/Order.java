/*
 * Shows every saved record from the game's table as a ranked list ordered by cash, highest first,
 * and lets the player delete an entry after confirming in a dialog. onCreate reads all rows once
 * into the shared list of maps and closes the database, and MyAdapter draws each row from that
 * list. The delete handler removes the row from the database and the same index from the list, so
 * the two stay aligned. When the activity is started with extra "1" set to "1", pressing back
 * shows a restart-or-exit dialog instead of simply closing.
 */
package com.galberia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.util.Datebase;
import com.galberia.util.Global;
import com.galberia.util.Tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ParserError")
public class Order extends Activity{
	private ListView listview_order;
	private Datebase datebase;
	private SQLiteDatabase base;
	private ArrayList<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private MyAdapter adapter;
	/**
	 * Becomes "1" only when the starting Intent carries extra "1" equal to "1"; it switches
	 * onBackPressed to the restart-or-exit dialog.
	 */
	private String flag="0";
	private SharedPreferences p;
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
	    setContentView(R.layout.order_view);
	    p=getSharedPreferences("share", MODE_PRIVATE);
	    // getExtras() is used without a null check, so the launching Intent must carry extras.
	    if("1".equals(this.getIntent().getExtras().getString("1"))){
	    	flag="1";
	    }
	    RelativeLayout rLayout=(RelativeLayout) findViewById(R.id.rlayout);
	    rLayout.setBackgroundDrawable(Tile.getTiledDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg)));
	    ImageView view=(ImageView) findViewById(R.id.view1);
	    view.setBackgroundDrawable(Tile.getTiledDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_top_splitline_wave)));
	    datebase=new Datebase(this, Global.DB_NAME, null, 1);
		base=datebase.getWritableDatabase();
		listview_order=(ListView) findViewById(R.id.dia_listview);
		list.clear();
		Map<String, Object> map;
		// A null column list selects every column, and the values are then read by index, so the
		// table's column order must match _id, name, cash, health, reputation as put into the map.
		Cursor cursor=base.query(Global.TABEL_NAME, null, null, null, null, null, "cash desc");
		while(cursor.moveToNext()){
			map=new HashMap<String, Object>();
			map.put("_id",cursor.getString(0));
			map.put("name",cursor.getString(1));
			map.put("cash",cursor.getString(2));
			map.put("health", cursor.getString(3));
			map.put("reputation",cursor.getString(4));
			list.add(map);
		}
		cursor.close();
		// The connection is closed once loading is done; the delete handler reopens it with
		// getWritableDatabase.
		base.close();
		adapter=new MyAdapter();
		listview_order.setAdapter(adapter);
		listview_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Dialog dialog=new Dialog(Order.this,R.style.MyDialog);
				dialog.setContentView(R.layout.exit);
				ImageButton confirm=(ImageButton) dialog.findViewById(R.id.confirm);
				ImageButton cancel=(ImageButton) dialog.findViewById(R.id.cancel);
				TextView textView=(TextView) dialog.findViewById(R.id.textview);
				textView.setText("您是否要删除此项？");
				confirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						base=datebase.getWritableDatabase();
						// Deletes by the _id stored at load time, then removes the same index from
						// list so positions keep matching the displayed rows; on redraw, rank
						// numbers below the removed row move up by one.
						base.delete(Global.TABEL_NAME, "_id=?", new String[]{list.get(position).get("_id").toString()});
						base.close();
						list.remove(position);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The dialog is three quarters of the screen width wide and half that tall, e.g. a
				// width of 720 gives 540 by 270; MainActivity.instance must already be set.
				dialog.getWindow().setLayout(3*MainActivity.instance.screenWidth/4, 3*MainActivity.instance.screenWidth/8);
				dialog.show();
			}
		});
	}
	public void onBackPressed() {
		if(flag.equals("1")){
				final Dialog dialog=new Dialog(Order.this,R.style.MyDialog);
				dialog.setContentView(R.layout.exit);
				ImageButton confirm=(ImageButton) dialog.findViewById(R.id.confirm);
				ImageButton cancel=(ImageButton) dialog.findViewById(R.id.cancel);
				TextView textView=(TextView) dialog.findViewById(R.id.textview);
				textView.setText("游戏时间结束，请选择重新开始或者退出！");
				confirm.setBackgroundResource(R.drawable.imagebuttonprofit);
				cancel.setBackgroundResource(R.drawable.exitgame);
				confirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Restart path: closes the main screen, stores f = "2" in the "share"
						// preferences, opens Initial and then closes this screen.
						MainActivity.instance.finish();
						SharedPreferences.Editor editor=p.edit();
						editor.putString("f", "2");
						editor.commit();
						Intent intent=new Intent(Order.this, Initial.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Exit path: hands off to MainActivity.exit1 and then closes this screen.
						MainActivity.instance.exit1();
						dialog.dismiss();
						finish();
					}
				});
				dialog.getWindow().setLayout(3*MainActivity.instance.screenWidth/4, 3*MainActivity.instance.screenWidth/8);
				dialog.show();
		}else{
			super.onBackPressed();
		}
	}
	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}
		/**
		 * Item and id lookups are never called by this screen, because the click listener works
		 * from the position directly.
		 */
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View v;
			Weiget w;
			// Rows are recycled: a new row inflates the layout and caches its five TextViews in a
			// Weiget tag, while a reused row only reads that tag back.
			if(convertView==null){
				v=getLayoutInflater().inflate(R.layout.order_viewrow, null);
				w=new Weiget();
				w.t_order=(TextView) v.findViewById(R.id.dialistview_textview1);
				w.t_cash=(TextView) v.findViewById(R.id.dialistview_textview3);
				w.t_health=(TextView) v.findViewById(R.id.dialistview_textview4);
				w.t_name=(TextView) v.findViewById(R.id.dialistview_textview2);
				w.t_reputation=(TextView) v.findViewById(R.id.dialistview_textview5);
				v.setTag(w);
			}else{
				v=convertView;
				w=(Weiget) v.getTag();
			}
			w.t_cash.setText(list.get(position).get("cash").toString().trim());
			w.t_health.setText(list.get(position).get("health").toString().trim());
			w.t_name.setText(list.get(position).get("name").toString().trim());
			// The rank is the one-based list position, e.g. position 0 shows 1.
			w.t_order.setText(position+1+"");
			// Reputation is parsed as an int and mapped to a label band: below 20, 20–39, 40–60,
			// 61–70, 71–90, 91–100; e.g. 65 falls in the 61–70 band and shows "一般般".
			int reputation=Integer.parseInt(list.get(position).get("reputation").toString());
			if(reputation < 20){
				w.t_reputation.setText("江湖唾弃");
			}else if(reputation < 40 && reputation >=20){
				w.t_reputation.setText("很差");
			}else if(reputation >= 40 && reputation <=60){
				w.t_reputation.setText("争议人物");
			}else if(reputation > 60 && reputation <=70){
				w.t_reputation.setText("一般般");
			}else if(reputation > 70 && reputation <=90){
				w.t_reputation.setText("良好");
			}else if(reputation > 90 && reputation <=100){
				w.t_reputation.setText("杰出青年");
			}
			return v;
		}
	}
	/**
	 * View holder kept as each row's tag, so findViewById runs only when a row is first inflated.
	 */
	static class Weiget{
		private TextView t_order;
		private TextView t_name;
		private TextView t_cash;
		private TextView t_health;
		private TextView t_reputation;
	}
}
