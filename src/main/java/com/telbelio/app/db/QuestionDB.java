/*
 * Serves the question-and-answer list from a preference store. The first time nothing usable is
 * found, it writes the bundled list from JsonQuestionParse into the store, so later calls read the
 * stored copy.
 */
package com.telbelio.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;
import com.telbelio.app.data.JsonParse;
import com.telbelio.app.data.JsonQuestionParse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
* 问答本地数据 	
*/
public class QuestionDB extends DBBase {
	
	private static QuestionDB instance_ = null;
	
	
	private QuestionDB(){
		// The store name is set in the constructor, unlike the other stores, which set it in
		// getInstance after creation.
		PREFERENCE_NAME = "CityDB";
	};
	
	private static final String questionKey = "question_key";
	
	private JsonParse questionParse;
	
	public static QuestionDB getInstance(){
		
		if(instance_ == null){
			
			instance_ = new QuestionDB();
		}
		return instance_;
	}
	
	/**
	 * @description 获取问答列表
	 * @param context
	 * @return
	 */
	public List<JSONObject> getQuestionData(Context context){
		
		List<JSONObject> datas;
		String data;
		data = getString(context, questionKey);
		// Blank text and the literal null both count as empty and trigger the seeding branch.
		if(StringUtils.isNotBlank(data)&&!data.equals("null")){
			datas = JSON.parseArray(data,JSONObject.class);
		}else{
			datas = getQuestions();
			// Saving the default is best effort: a failure is printed, and the default list is
			// still returned.
			try{
				data = JSONObject.toJSONString(datas);
				putString(context, questionKey, data);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return datas;
	}

	
	private List<JSONObject> getQuestions(){
		questionParse = JsonQuestionParse.getInstance();
		return questionParse.writeData();
	}
}
