/*
 * Shows the questions from QuestionDB as an expandable list, with one group per question whose
 * only child is its answer.
 */
package com.telbelio.app.module.mine.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.db.QuestionDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 常见问题：问题列表，点开看答案
 */
public class MineCommHelpAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("常见问题");
		setContentView(R.layout.mine_comm_help);
		List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>();
		List<List<Map<String, Object>>> contents = new ArrayList<List<Map<String, Object>>>();
		// Each fastjson JSONObject is itself a Map, so the same object serves as the group row and
		// as the single child row.
		for (JSONObject q : QuestionDB.getInstance().getQuestionData(this)) {
			titles.add(q);
			contents.add(Collections.<Map<String, Object>> singletonList(q));
		}
		ExpandableListView list = (ExpandableListView) findViewById(R.id.mine_help_list);
		// Group rows bind the TITLE key and child rows bind the CONTENT key, each into a view with
		// id mine_help_text inside its own layout.
		list.setAdapter(new SimpleExpandableListAdapter(this, titles, R.layout.mine_help_title_item,
				new String[] { "TITLE" }, new int[] { R.id.mine_help_text }, contents,
				R.layout.mine_help_content_item, new String[] { "CONTENT" }, new int[] { R.id.mine_help_text }));
	}
}
