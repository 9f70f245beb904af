/*
 * Video player view built in code from four children: a full-size TextureVideoView, a centred
 * 200-pixel play image that starts hidden, a title bar pinned to the top and a seek-bar control
 * strip pinned to the bottom. Children are added in that order, so each later one draws over the
 * video. The class adds no behaviour of its own. Its getters hand out the child views so outside
 * code can wire playback, seeking, the back button and visibility.
 */
package com.lib.utils.view.videolist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.utils.R;

public class FullVideoPlayer extends RelativeLayout {
	private TextureVideoView mVideoView;
	private SeekBar mSeekBar;
	private TextView mTimeText;
	private CheckBox mPlayButton;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mOn;
	private View mBottomPart, mTopTitle;

	public FullVideoPlayer(Context context) {
		this(context, null);
	}

	public FullVideoPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FullVideoPlayer(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// initView runs on every construction path because the two shorter constructors chain to
		// this one.
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		// 实例化播放视图
		mVideoView = new TextureVideoView(getContext());
		// 设置视频显示位置
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(params);
		addView(mVideoView);

		mOn = new ImageView(getContext());
		// Size is in raw pixels, not density-independent units.
		LayoutParams onLp = new LayoutParams(200, 200);
		onLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mOn.setLayoutParams(onLp);
		mOn.setImageResource(R.drawable.video_play);
		addView(mOn);

		// 导入布局
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 设置标题栏
		mTopTitle = inflater.inflate(R.layout.video_title, this, false);
		// Inflating with this as root but without attaching yields RelativeLayout.LayoutParams
		// built from the layout XML. That makes this cast valid and lets the alignment rule be
		// added before addView.
		LayoutParams videoTitleLayout = (LayoutParams) mTopTitle.getLayoutParams();
		videoTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopTitle.setLayoutParams(videoTitleLayout);
		mBack = (ImageView) mTopTitle.findViewById(R.id.title_back_iv);
		mTitle = (TextView) mTopTitle.findViewById(R.id.title_info_tv);
		addView(mTopTitle);

		// 设置播放设置栏
		mBottomPart = inflater.inflate(R.layout.video_seek_bar, this, false);
		LayoutParams videoBottomLayout = (LayoutParams) mBottomPart.getLayoutParams();
		videoBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomPart.setLayoutParams(videoBottomLayout);
		mSeekBar = (SeekBar) mBottomPart.findViewById(R.id.video_seekBar);
		mTimeText = (TextView) mBottomPart.findViewById(R.id.video_time_tv);
		mPlayButton = (CheckBox) mBottomPart.findViewById(R.id.video_play_cb);
		addView(mBottomPart);

		// The play image is hidden at start; callers can show it through getOn.
		mOn.setVisibility(GONE);
	}

	public TextureVideoView getVideoView() {
		return mVideoView;
	}

	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	public TextView getTimeText() {
		return mTimeText;
	}

	public CheckBox getPlayButton() {
		return mPlayButton;
	}

	public TextView getTitle() {
		return mTitle;
	}
	
	public ImageView getBack()
	{
		return mBack;
	}

	public ImageView getOn() {
		return mOn;
	}
	public View getBottomPart() {
		return mBottomPart;
	}

	public View getTopTitle() {
		return mTopTitle;
	}
}
