/*
 * Shows the question-and-answer history between the current user and one expert, rebuilt from
 * locally stored notifications. onCreate reads the expert and a tag from the intent and opens the
 * user's FinalDb. showAlbum then calls init(), which scans type 29 notifications and keeps those
 * whose type matches the tag and whose expertId matches the expert's user ID. It merges questions
 * and answers into one ExpertQAVo per consultation ID. The title's right button opens
 * AskExpertActivity for a result, and a RESULT_OK reply triggers a full reload.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.vo.ExpertQAVo;
import com.renlario.im.vo.ExpertVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.UserInfoVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ExpertQAActivity extends BaseActivity{
	/**
	 * Backing list handed to the adapter; showAlbum refills it on every load.
	 */
	List<ExpertQAVo> list;
	private ExpertVo  expertVo;
	private XListView listView;
	private MyApplication application;
	private String tag;
	private FinalDb finalDb;
	private UserInfoVo userInfoVo;
	/**
	 * Working list filled by init(); showAlbum copies it into list and then empties it.
	 */
	List<ExpertQAVo> viewList = new ArrayList<ExpertQAVo>();
	private MyAtapter myAtapter;
	/**
	 * Matched in onActivityResult to recognise the reply from the ask-expert screen.
	 */
	public static final int  REQUEST_CODE = 10;
	@Override
	protected void initTitle() {
		setTitleContent("专家咨询");
		setBtnBack();
		setTitleRightBackgound(R.drawable.title_edit);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		listView = (XListView) findViewById(R.id.class_moving_list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// init() calls expertVo.getUserId() whenever a notification's type equals tag, so the data
		// extra must be present for any such notification.
		expertVo = (ExpertVo) getIntent().getSerializableExtra("data");
		application=(MyApplication) getApplication();
		userInfoVo= application.getUserInfoVo();
		tag = (String) getIntent().getSerializableExtra("tag");
		finalDb=FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		list= new ArrayList<ExpertQAVo>();

		baseInit();
		showAlbum();
	}
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		Intent intent=new Intent(this,AskExpertActivity.class);
		intent.putExtra("data", expertVo);
		intent.putExtra("tag", tag);
		startActivityForResult(intent, REQUEST_CODE);

	}
	private void showAlbum(){
		// Clearing first keeps a reload from appending to the previous rows.
		list.clear();

		viewList = init();
		for(int i=0;i<viewList.size();i++){
			list.add(viewList.get(i));
		}
		// viewList and the list init() returns are the same object, so emptying it after the copy
		// leaves list holding the rows and lets the next init() start empty.
		viewList.clear();
		// A new adapter is built on each load rather than reusing the old one.
		myAtapter = new MyAtapter(list,ExpertQAActivity.this);

		listView.setAdapter(myAtapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK ){
			showAlbum();
			// showAlbum has already installed a fresh adapter, so this invalidates the new one.
			myAtapter.notifyDataSetInvalidated();
		}

	}

	/**
	 * Merges notifications in query order. A question creates or updates the row for its
	 * consultation ID, while an answer only fills in a row that already exists, so an answer read
	 * before its question is dropped. Repeats of the same ID overwrite the earlier text and time.
	 */
	private List<ExpertQAVo>  init(){

		// Matches a type stored either as text or as a number.
		List<NotifiyVo> notifiyVos = finalDb.findAllByWhere(NotifiyVo.class, "type = '29'or type = 29");
		System.out.println("notifiyVos.size()"+notifiyVos.size());
		for(int i=0;i<notifiyVos.size();i++){
			if(notifiyVos.get(i).getContent().startsWith("xinoask#")){
				// question: xinoask#type xinoask#expertId xinoask#consultationId xinoask#content
				String [] type = notifiyVos.get(i).getContent().split("xinoask#");

				// The content starts with the delimiter, so split yields an empty first element
				// and the fields begin at index 1: xinoask#1xinoask#7xinoask#42xinoask#hi gives
				// ["", "1", "7", "42", "hi"]. Content with fewer than four fields throws here.
				String Mtype = type[1];
				String expertId =type[2];
				String ConsultationId = type[3];
				String queContent = type[4];
				String queTime = notifiyVos.get(i).getTime();

				System.out.println("type"+Mtype+"expertId"+expertId+"ConsultationId"+ConsultationId+"queContent"+queContent);
				Boolean found =false;

				// Only rows for the current tag and this expert are kept.
				if(Mtype.equals(tag)&& expertId.equals(expertVo.getUserId())){

					if(viewList.size()>0){
						for(int j=0;j<viewList.size();j++){
							ExpertQAVo consultation = viewList.get(j);
							if(consultation.getConsultationId().equals(ConsultationId)){
								consultation.setQueContent(queContent);
								consultation.setQueTime(queTime);

								found =true;
							}
						}
						// A question for a consultation ID not yet seen gets its own row, appended
						// in read order.
						if(!found){
						ExpertQAVo consultation= new ExpertQAVo();
						consultation.setConsultationId(ConsultationId);
						consultation.setQueContent(queContent);
						consultation.setQueTime(queTime);

						viewList.add(consultation);
						}
					}else{
						ExpertQAVo consultation= new ExpertQAVo();
						consultation.setConsultationId(ConsultationId);
						consultation.setQueContent(queContent);
						consultation.setQueTime(queTime);

						viewList.add(consultation);
					}

				}

			}	else{
				// Any other content is decoded by TranscodingUtil.showData and parsed as a JSON
				// object carrying type, expertId, consultationId and content.
				JSONObject object=JSON.parseObject(TranscodingUtil.showData(notifiyVos.get(i).getContent()));
				String  Mtype=object.getString("type");
				String expertId=object.getString("expertId");
				String ConsultationId = object.getString("consultationId");
				String ansContent = object.getString("content");
				String ansTime = notifiyVos.get(i).getTime();
				Boolean found =false;
				if(Mtype.equals(tag)&& expertId.equals(expertVo.getUserId())){
					if(viewList.size()>0){
						for(int j=0;j<viewList.size();j++){
							ExpertQAVo consultation = viewList.get(j);
							if(consultation.getConsultationId().equals(ConsultationId)){
								consultation.setAnsContent(ansContent);
								consultation.setAnsTime(ansTime);

								found =true;
							}
						}
					}

				}

			}
		}
		return viewList;
	}
	/**
	 * Binds each merged consultation into an expert_q_a row, caching the row's views in a
	 * viewHolder stored as the view tag.
	 */
	class MyAtapter extends BaseAdapter{

		private List<ExpertQAVo> testList;
		Context mContext;
		LinearLayout linearLayout = null;
		LayoutInflater inflater;
		public MyAtapter(List<ExpertQAVo> testList,Context context ){
			super();
			this.testList = testList;
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return testList.size();
		}

		@Override
		public Object getItem(int position) {
			return testList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			final ExpertQAVo consultation = testList.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.expert_q_a, parent, false);
				holder = new viewHolder();
				holder.queContent = (TextView)convertView.findViewById(R.id.question_content);
				holder.anwserContent = (TextView)convertView.findViewById(R.id.anwser_content);
				holder.queTime = (TextView) convertView.findViewById(R.id.my_question_time);
				holder.anwserTime = (TextView) convertView.findViewById(R.id.expert_anwser_time);

				convertView.setTag(holder);

			}else{
				holder = (viewHolder) convertView.getTag();
			}

			// The pattern gives text such as 2014-01-28 09:05:00, which is then wrapped in
			// parentheses.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			if(consultation.getQueTime() != null){
				// The question time is parsed directly as milliseconds, unlike the answer time
				// below.
				Date queTime = new Date(Long.parseLong(consultation.getQueTime()));
				String qTime = "("+ formatter.format(queTime)+")";
				holder.queTime.setText(qTime);
			}
			// Appending "000" multiplies the seconds value by 1000, so 1390872300 becomes
			// 1390872300000 ms. When an entry has no answer, the label is cleared so a recycled
			// row does not keep another entry's time.
			if(consultation.getAnsTime() != null){
				// answer time is in seconds
				Date ansTime = new Date(Long.parseLong(consultation.getAnsTime()+"000"));
				String aTime = "("+ formatter.format(ansTime)+")";
				holder.anwserTime.setText(aTime);
			}else{
				holder.anwserTime.setText("");
			}

			holder.queContent.setText(consultation.getQueContent());
			holder.anwserContent.setText(consultation.getAnsContent());

			return convertView;
		}
	}
	/**
	 * Holds the four text views of one row so getView skips findViewById on reuse.
	 */
	class viewHolder{
		TextView queContent;
		TextView anwserContent;
		TextView queTime;
		TextView anwserTime;
	}
}
