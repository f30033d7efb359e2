/*
 * Shows one question with its answers and lets the user post a new answer. The question header
 * comes either from a serialized Question (when isFromClass is set) or from string extras keyed by
 * Interface.QA_NEW_QUESTION_RESULT, and the same flag picks which endpoint a post goes to. Answers
 * are fetched through HttpGetData into tempList, and the handler copies them into answer_list,
 * which the adapter shows. A post starts from the submit button or straight after a course is
 * chosen in SearchCourseActivity. When the request finishes, the input state is reset and the
 * answer list is fetched again.
 */
package com.sylefen.manager.qa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.data.Question;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.adapter.QAAnswerAdapter;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.HeadStaticEditText;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QADetailActivity extends BaseActivity
{
	private ListView listView;
	private View questionView;
	private View LoadingBar;
	private HeadStaticEditText mind;
	private Button submit;
	private ImageButton extraBtn;
	private View extraView;
	private ImageView nimingImageView;
	List<Map<String, Object>> answer_list;
	List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();//临时存放listview里面的数据
	private QAAnswerAdapter answerAdapter;
	SchoProgress sp; // 进度条
	private String answerWithCourseID = "0"; // 回答中关联的课程ID
	/**
	 * Set when a post finishes; from then on every reload scrolls the list down to the last
	 * answer.
	 */
	private boolean isSubmit = false;
	/**
	 * Anonymous switch, sent as comment.anonymous "1" or "0" and reset to false after each post.
	 */
	private boolean nimingOnOff = false;
	private Question mQuestion;
	private boolean isFromClass;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what 1 is handled, which is the value FillAnswerContent passes to FillData.
			if (msg.what == 1)
			{
				// tempList is copied over answer_list and then cleared, so a reload replaces the
				// shown answers instead of appending, and the next fetch starts with an empty
				// buffer.
				answer_list.clear();
				answer_list.addAll(tempList);
				answerAdapter.notifyDataSetChanged();
				tempList.clear();
				// The loading header goes away after the first load; on later reloads it is
				// already out of the list.
				listView.removeHeaderView(LoadingBar);
				// With only questionView left as a header, position n is the n-th answer, so 5
				// answers gives setSelection(5), the last one.
				if(isSubmit)
					listView.setSelection(answer_list.size());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_detail);
		// mQuestion is only set in this mode. Everything that reads it (FillBlock,
		// submitNoteFromClass) is guarded by the same flag.
		isFromClass = getIntent().getBooleanExtra("isFromClass", false);
		if (isFromClass)
			mQuestion = (Question) getIntent().getSerializableExtra("questionInfo");
		sp = SchoProgress.createDialog(this);
		submit = (Button) findViewById(R.id.submit);
		listView = (ListView) findViewById(R.id.listView);
		mind = (HeadStaticEditText) findViewById(R.id.mind);
		extraBtn = (ImageButton) findViewById(R.id.extraBtn);
		extraView = findViewById(R.id.extraView);
		answer_list = new ArrayList<Map<String, Object>>();
		questionView = LayoutInflater.from(this).inflate(
				R.layout.qa_detial_head, null);
		LoadingBar = LayoutInflater.from(this).inflate(R.layout.loadingbar,
				null);

		// Both headers are added before InitAnswerAdapter sets the adapter, because older
		// platform versions reject addHeaderView after setAdapter.
		listView.addHeaderView(questionView);
		listView.addHeaderView(LoadingBar);
		FillBlock();
		InitAnswerAdapter();
		FillAnswerContent();

		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!CheckNetwork.IsNetworkAvailable(QADetailActivity.this))
				{
					ToastUtil.show(QADetailActivity.this, "网络连接不可用！");
				} else
				{
					int wordNum;
					// With a head in the edit box, the head's length is taken off the trimmed text
					// and there is no 10-character minimum: a 6-character head in a 20-character
					// text counts as 14. Without a head, an answer must be 10 to 240 characters.
					if (mind.isHaveHead())
					{
						// 计算编辑框中的字符数
						wordNum = mind.getText().toString().trim().length()
								- mind.getHeadLength();
						if (wordNum == 0)
						{
							ToastUtil.show(QADetailActivity.this, "回复点什么吧");
							return;
						} else if (wordNum > 240)
						{
							ToastUtil.show(QADetailActivity.this, "回复字数最多为240个");
							return;
						}
					} else
					{
						wordNum = mind.getText().toString().trim().length();
						if (wordNum == 0)
						{
							ToastUtil.show(QADetailActivity.this, "回答不能为空");
							return;
						} else if (wordNum < 10)
						{
							ToastUtil.show(QADetailActivity.this, "回答字数要10个以上");
							return;
						} else if (wordNum > 240)
						{

							ToastUtil.show(QADetailActivity.this, "回答字数最多为240个");
							return;
						}
					}

					if (isFromClass)
						submitNoteFromClass();
					else
						submitNote();
				}

			}

		});

		InitExtraSubmit();
		extraBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles the extra panel; each action inside it hides the panel again.
				if (extraView.isShown())
					extraView.setVisibility(View.GONE);
				else
					extraView.setVisibility(View.VISIBLE);
			}

		});

	}

	private void InitExtraSubmit()
	{
		nimingImageView = (ImageView) findViewById(R.id.nimingImageView);

		findViewById(R.id.choseFace).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// chooseFace does not use its View argument, so null is passed here.
				chooseFace(null);
				extraView.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.findCourse).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(QADetailActivity.this,
						SearchCourseActivity.class);
				// onActivityResult checks only resultCode and data, not this request code.
				startActivityForResult(intent, 0);
				extraView.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.niming).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The icon is picked from the state before the flip, so it ends up showing the new
				// state.
				if (nimingOnOff)
					nimingImageView.setBackgroundResource(R.drawable.ask_icon_hide_off);
				else
					nimingImageView.setBackgroundResource(R.drawable.ask_icon_hide_on);
				nimingOnOff = !nimingOnOff;
			}
		});
	}

	protected void InitAnswerAdapter()
	{

		// The adapter keeps this answer_list object, which the handler refills in place, so
		// notifyDataSetChanged is enough to show new rows.
		answerAdapter = new QAAnswerAdapter(QADetailActivity.this, answer_list,
				mind);
		listView.setAdapter(answerAdapter);

	}

	private void FillAnswerContent()
	{
		// Passing the handler lets the fetched rows come back as message 1.
		HttpGetData get = new HttpGetData(this, handler);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The question id comes from mQuestion in class mode and from the intent extra in list mode.
		params.add(new BasicNameValuePair(Interface.QA_ANSWER_PARAM[0],
				isFromClass ? mQuestion.getMindsid()
						: getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[0])));
		params.add(new BasicNameValuePair(Interface.QA_ANSWER_PARAM[1], UserInfo
				.getUserId()));
		// Rows are collected in tempList, not answer_list; the handler moves them over in one
		// step.
		get.FillData(params, "QueryCommentForMind_1.action", tempList,
				Interface.QA_ANSWER_RESULT, 1);
	}

	private void FillBlock()
	{
		final TextView question = (TextView) questionView
				.findViewById(R.id.question);
		final TextView asker = (TextView) questionView.findViewById(R.id.asker);
		final TextView time = (TextView) questionView.findViewById(R.id.time);
		final ImageView contentImg = (ImageView)questionView.findViewById(R.id.contentImg);
		if(isFromClass)
		{
			question.setText(StringUtil.getSpString(this, "          " + mQuestion.getMind()));
			asker.setText("提问者：" + mQuestion.getName());
			// publishtime is made into a string so the same LongTOFormat used for the list-mode
			// extra can format it.
			time.setText(TimeHelp.LongTOFormat(mQuestion.getPublishtime()+""));
			// The image view is shown and made clickable only when a URL is present; a click opens
			// ShowImgActivity with the same URL.
			if (mQuestion.getImageurl()!= null)
			{
				contentImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.displayImage(mQuestion.getImageurl(), contentImg, Integer.MIN_VALUE);
				contentImg.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(QADetailActivity.this, ShowImgActivity.class);
						intent.putExtra("larg_img_url", mQuestion.getImageurl());
						startActivity(intent);
					}
				});
			}
			else
			{
				contentImg.setVisibility(View.GONE);
			}
		}
		else
		{
			question.setText(StringUtil.getSpString(this, "          " + getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[1])));
			asker.setText("提问者：" + getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[6]));
			time.setText(TimeHelp.LongTOFormat(getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[3])));
			// Index 2 of QA_NEW_QUESTION_RESULT holds the image URL in list mode; a missing extra
			// hides the view.
			if (getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[2])!= null)
			{
				contentImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.displayImage(getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[2]),
						contentImg, Integer.MIN_VALUE);
				contentImg.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(QADetailActivity.this, ShowImgActivity.class);
						intent.putExtra("larg_img_url", getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[2]));
						startActivity(intent);
					}
				});
			}
			else
			{
				contentImg.setVisibility(View.GONE);
			}
		}

	}

	public void fanhui(View v)
	{
		finish();
	}
	
	@Override
	public void finish()
	{
    	// Hiding the keyboard here covers every way out, fanhui included, before the window goes
    	// away.
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mind.getWindowToken(), 0); // 强制隐藏键盘
		super.finish();
	}

	/**
	 * 提交回答信息
	 */
	public void submitNote()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("comment.channelid",
				ConstValue.CHANNEL_ID);
		params.addBodyParameter("comment.userid",
				UserInfo.getUserId());
		params.addBodyParameter("comment.content", mind
				.getText().toString().trim());
		params.addBodyParameter("comment.mindid",
				getIntent().getStringExtra("Mindsid")); // 问题ID
		params.addBodyParameter("comment.maincontentid",
				answerWithCourseID); // 设置回答，关联的课程ID
		if (nimingOnOff)
			params.addBodyParameter("comment.anonymous", "1"); // 1：匿名
		else
			params.addBodyParameter("comment.anonymous", "0"); // 0：不匿名
		// Posts to SaveComment.action with the question id from the "Mindsid" extra. onYes ignores
		// the reply, and all follow-up work is in onFinish.
		HttpUtilsSingleton.getInstance().post("SaveComment.action",
				params, new RequestCallbackEx<String>()
				{
					@Override
					public void onYes(ResponseInfo<String> arg0)
					{
					}
					@Override
					public void onStart()
					{
						super.onStart();
						sp.setMessage("正在提交...");
						sp.show();
						// The button stays disabled until onFinish, so the same draft cannot be
						// sent twice while the request is open.
						submit.setClickable(false);
					}
					@Override
					public void onFinish()
					{
						sp.dismiss();
						submit.setClickable(true);
						// Course link, anonymity, head and text are reset so the next answer
						// starts empty. isSubmit is set before the reload, so the handler scrolls
						// to the newest answer.
						answerWithCourseID = "0";
																
						nimingOnOff = false;
						nimingImageView
								.setBackgroundResource(R.drawable.ask_icon_hide_off);
						extraView.setVisibility(View.GONE);
						mind.clearHead();
						mind.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(mind.getWindowToken(), 0); //强制隐藏键盘
				        isSubmit = true;
				        FillAnswerContent();
					}			
				});
	}
	
	
	public void submitNoteFromClass()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("comment.channelid",
				ConstValue.CHANNEL_ID);
		params.addBodyParameter("comment.userid",
				UserInfo.getUserId());
		params.addBodyParameter("comment.content", mind
				.getText().toString().trim());
		params.addBodyParameter("comment.mindid",
				mQuestion.getMindsid()); // 问题ID
		params.addBodyParameter("comment.maincontentid",
				answerWithCourseID); // 设置回答，关联的课程ID
		if (nimingOnOff)
			params.addBodyParameter("comment.anonymous", "1"); // 1：匿名
		else
			params.addBodyParameter("comment.anonymous", "0"); // 0：不匿名
		// The body is the same as in submitNote, but the question id comes from mQuestion and the
		// request goes to the answer/create path built by UrlUtil.preNewUrl.
		HttpUtilsSingleton.getInstance().post(
				UrlUtil.preNewUrl("answer/create"),
				params, new RequestCallbackEx<String>()
				{
					@Override
					public void onYes(ResponseInfo<String> arg0)
					{
					}
					
					@Override
					public void onStart()
					{
						super.onStart();
						sp.setMessage("正在提交...");
						sp.show();
						submit.setClickable(false);
					}
					@Override
					public void onFinish()
					{
						sp.dismiss();
						submit.setClickable(true);
						answerWithCourseID = "0";
						
						nimingOnOff = false;
						nimingImageView
								.setBackgroundResource(R.drawable.ask_icon_hide_off);
						extraView.setVisibility(View.GONE);
						mind.clearHead();
						mind.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(mind.getWindowToken(), 0); //强制隐藏键盘
				        isSubmit = true;
				        FillAnswerContent();
					}			
				});
	}

	/**
	 * 打开表情框
	 */
	public void chooseFace(View v)
	{
		Dialog dialog = new FaceDialog(this, R.style.ConfirmDialog, mind);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a result with code 0 and non-null data is used; the chosen course id is stored and
		// sent as comment.maincontentid with the next post.
		if (resultCode == 0 && data != null)
		{
			answerWithCourseID = data.getStringExtra("courseID");
			// The label goes on a new line unless the box is empty, and it counts toward the
			// length check below. With an empty box and no head, the text is just the
			// five-character label, under the minimum of 10, so a toast shows and nothing is
			// posted, while answerWithCourseID still holds the course id.
			if (mind.getText().toString().equals(""))
				mind.setText("推荐课程：");
			else
				mind.append("\n推荐课程：");

			// Same limits as the submit button applies.
			int wordNum;
			if (mind.isHaveHead())
			{
				// 计算编辑框中的字符数
				wordNum = mind.getText().toString().trim().length()
						- mind.getHeadLength();
				if (wordNum == 0)
				{
					ToastUtil.show(QADetailActivity.this, "回复点什么吧");
					return;
				} else if (wordNum > 240)
				{
					ToastUtil.show(QADetailActivity.this, "回复字数最多为240个");
					return;
				}
			} else
			{
				wordNum = mind.getText().toString().trim().length();
				if (wordNum == 0)
				{
					ToastUtil.show(QADetailActivity.this, "回答不能为空");
					return;
				} else if (wordNum < 10)
				{
					ToastUtil.show(QADetailActivity.this, "回答字数要10个以上");
					return;
				} else if (wordNum > 240)
				{

					ToastUtil.show(QADetailActivity.this, "回答字数最多为240个");
					return;
				}
			}
			// A valid draft is sent at once after a course is picked, to the endpoint of this mode.
			if (isFromClass)
				submitNoteFromClass();
			else
				submitNote();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
