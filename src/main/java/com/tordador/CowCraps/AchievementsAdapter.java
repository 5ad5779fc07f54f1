/*
 * Feeds the achievement list view. The constructor loads every achievement with its stored count
 * once. getView fills an achievement_row layout with the name, plus a cow icon and an "x N" count
 * for earned entries or a blank icon otherwise.
 */
package com.tordador.CowCraps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class AchievementsAdapter extends BaseAdapter{

	ArrayList<Achievement> achievements;
	private LayoutInflater inflater;

	AchievementsAdapter(Context context){
		DbAdapter dba = new DbAdapter(context);
		achievements = Achievement.getAllAchievements(dba);
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return achievements.size();
	}

	@Override
	public Object getItem(int position) {
		return achievements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rv;
		// Recycled rows are reused as they are, so both branches below must set the icon and the
		// multiplier text. Otherwise a reused row could show a previous achievement's state.
		if(convertView == null){
			rv = (LinearLayout)inflater.inflate(R.layout.achievement_row, null);
		}
		else{
			rv = (LinearLayout) convertView;
		}
		
		Achievement achievement= (Achievement)getItem(position);
		((TextView)rv.findViewWithTag("label")).setText(achievement.getName());
		
		if(achievement.isAchieved()){
			((ImageView)rv.findViewWithTag("icon")).setImageResource(R.drawable.cow_icon);
			((TextView)rv.findViewWithTag("multiplier_label")).setText("x " + achievement.getTimesAchieved() + "  ");
		}
		else{
			((ImageView)rv.findViewWithTag("icon")).setImageResource(R.drawable.blank_icon);
			((TextView)rv.findViewWithTag("multiplier_label")).setText(" ");
		}
		
		return rv;
	}

}
