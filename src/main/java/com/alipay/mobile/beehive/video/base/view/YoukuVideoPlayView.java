/*
 * Wraps a player SDK instance in a FrameLayout that hosts a texture-based container view, and
 * relays the player's callbacks to single-slot listeners. Callers first call setVideoParams to
 * build the reused PlayVideoInfo and the tokens. They then call setConfigParams, which builds a
 * PlayerConfig, replaces any existing player and registers event, statistics and interceptor
 * hooks. Finally start attaches a fresh texture view and plays. Playback events become
 * MediaPlayer-style info codes, a prepared bundle with a duration, completion with optional
 * looping replay, and errors that may carry pay and trial data parsed from the raw video-info
 * JSON. An optional event bus receives CPU statistics and frame-capture requests, which are
 * answered with a bitmap.
 */
package com.alipay.mobile.beehive.video.base.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.h5.YoukuLogProxy;
import com.alipay.mobile.beehive.video.h5.YoukuOrangeProxy;
import com.alipay.mobile.beehive.video.h5.YoukuUTProxy;
import com.alipay.mobile.beehive.video.h5.YoukuUpsLogProxy;
import com.alipay.mobile.beehive.video.listeners.DefaultStatisticListener;
import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.ut.device.UTDevice;
import com.youku.player.util.LogProxy;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.BasePlayerImpl;
import com.youku.playerservice.Chain;
import com.youku.playerservice.Interceptor;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.SimplePlayerEventListener;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayerTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.concurrent.Callable;
import com.youku.upsplayer.util.UpsLogProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BeeEventBus.IEventListener only to answer frame-capture requests. Most control
 * methods are null-guarded pass-throughs to mPlayer, so they do nothing before setConfigParams or
 * after release.
 */
public class YoukuVideoPlayView extends FrameLayout implements BeeEventBus.IEventListener {
	/**
	 * Process-wide flag so the log, UPS-log and config proxies are installed once. It is set only
	 * after all three setProxy calls succeed, so a failure leaves it false and the next
	 * constructed view retries.
	 */
	private static boolean mProxiesInitialized = false;
	/**
	 * Both tokens are static, so the latest setVideoParams on any instance wins. The callable from
	 * getUserInfoCallable reads them when the player asks for "ptoken" or "stoken".
	 */
	private static String ptoken;
	private static String stoken;
	private Context mContext;
	private Player mPlayer;
	private YoukuContainerView mContainerView;
	/**
	 * Set by setVideoParams and read by setConfigParams for both UtProxy and PlayerConfig. Calling
	 * setConfigParams first uses a null or stale code.
	 */
	private String mCCode;
	private PlayerConfig mPlayerConfig;
	private PlayerTrack mPlayerTrack;
	/**
	 * Created lazily by setVideoParams and reused afterwards. Values not overwritten on a later
	 * call keep their earlier state, including show id, live, direct play and progress.
	 */
	private PlayVideoInfo mVideoInfo;
	/**
	 * When positive, replaces the player's duration in the prepared bundle; setVideoParams resets
	 * it to 0.
	 */
	private long mDurationOverride = 0l;
	/**
	 * Read in onCompletion to decide whether to replay, so toggling it takes effect at the next
	 * completion.
	 */
	private boolean mIsLooping = false;
	
	/**
	 * Bound to the main looper, so the position poller always runs on the UI thread whichever
	 * thread delivered onRealVideoStart.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * pre is true for failures of the video-info request and false for playback errors from
	 * onError. extraInfo is null unless pay or trial data was found.
	 */
	public interface OnPlayErrorListener {
		public void onError2(final int errCode, final String errMsg, final Bundle extraInfo, final boolean pre);
	}
	
	public interface OnPreparedListener {
		public void onPrepared2(Bundle extraInfo);
	}
	
	public interface OnCompletionListener {
		public void onCompletion2(Bundle extraInfo);
	}
	
	public interface OnSeekCompleteListener {
		public void onSeekComplete2();
	}
	
	/**
	 * what is a MediaPlayer buffering or rendering code, 8002 with a string message, or 0 with a
	 * "pay-info" bundle from the video-info interceptor. The returned boolean is ignored by this
	 * view.
	 */
	public interface OnInfoListener {
		public boolean onInfo(int what, String extra, Bundle extraInfo);
	}
	
	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged2(int width, int height);
	}
	
	/**
	 * Receives false with a null info on request failure, or true with the SDK info on success.
	 * This call comes before any error or file-size report.
	 */
	public interface OnUpsInfoListener {
		void onUpsInfo(final boolean isSuccess, final SdkVideoInfo info);
	}
	
	public interface OnVideoFileSizeChangedListener {
	    void onFileSizeChanged(final long fileSize);
	}
	
	/**
	 * Both values arrive as ints from the player and are widened to long.
	 */
	public interface OnProgressUpdateListener {
	    void onProgressUpdate(final long pos, final long bufferPos);
	}

	public interface OnStatisticsListener {
	    void onCpuUsage2(final float cpuAvgUsage);
	}
	
	private OnPlayErrorListener mErrorListener;
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnSeekCompleteListener mSeekCompleteListener;
	private OnInfoListener mInfoListener;
	private OnVideoSizeChangedListener mVideoSizeListener;
	private OnVideoFileSizeChangedListener mFileSizeListener;
	private OnProgressUpdateListener mProgressListener;
	private OnStatisticsListener mStatisticsListener;
	private OnUpsInfoListener mUpsListener;
	
	private BeeEventBus mEventBus;
	
	public YoukuVideoPlayView(Context context) {
		super(context);
		initViews(context);
	}

	public YoukuVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public YoukuVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	/**
	 * Expects a non-null bundle and must run before setConfigParams and start, because it creates
	 * mVideoInfo and stores the tokens and mCCode.
	 */
	public void setVideoParams(final Bundle videoInfo) {
		LogUtils.debug("YoukuVideoPlayView", "setVideoParams, keys="+(videoInfo != null ? videoInfo.keySet() : null));
		if (mVideoInfo == null) {
			mVideoInfo = new PlayVideoInfo();
		}
		String vid = videoInfo.getString("videoId", "");
		mVideoInfo.setVid(vid);
		// A missing definition defaults to 0, which requests quality 3; for example, definition 2
		// requests quality 2 and definition 3 requests quality 1.
		int definition = videoInfo.getInt("definition", 0);
		// map the caller's definition code to the player's quality value; unknown codes are ignored
		switch (definition) {
		case 1: {
			mVideoInfo.setRequestQuality(5);
			break;
		}
		case 2: {
			mVideoInfo.setRequestQuality(2);
			break;
		}
		case 3: {
			mVideoInfo.setRequestQuality(1);
			break;
		}
		case 4: {
			mVideoInfo.setRequestQuality(0);
			break;
		}
		case 5: {
			mVideoInfo.setRequestQuality(4);
			break;
		}
		case 0: {
			mVideoInfo.setRequestQuality(3);
			break;
		}
		}
		String showId = videoInfo.getString("showId", "");
		if (!TextUtils.isEmpty(showId)) {
			mVideoInfo.setShowId(showId);
		}
		// Missing tokens become empty strings, and the user-info callable also answers "" for
		// empty tokens.
		ptoken = videoInfo.getString("ptoken", "");
		stoken = videoInfo.getString("stoken", "");
		mCCode = videoInfo.getString("ccode", "");
		mDurationOverride = 0l;
		LogUtils.debug("YoukuVideoPlayView", "setVideoParams, mCCode="+mCCode);
		// Direct play is set up only when the flag is true and the URL is non-empty.
		boolean isDirectly = videoInfo.getBoolean("isDirectly", false);
		String directlyUrl = videoInfo.getString("directlyUrl", "");
		if (isDirectly && !TextUtils.isEmpty(directlyUrl)) {
			LogUtils.debug("YoukuVideoPlayView", "setVideoParams, isDirectly="+isDirectly+", directlyUrl="+directlyUrl);
			mVideoInfo.setDirectPlay();
			ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
					.findServiceByInterface(ConfigService.class.getName());
			// Defaults to "false" when the service or key is missing. Boolean.parseBoolean accepts
			// only a case-insensitive "true", so "yes" or "1" leaves M3U8 wrapping off.
			String enableM3u8 = "false";
			if (configService != null) {
				String configValue = configService.getConfig("enableM3u8UrlForDirectlyPlay");
				if (!TextUtils.isEmpty(configValue)) {
					enableM3u8 = configValue;
				}
			}
			boolean wrapUrlToM3u8 = false;
			try {
				wrapUrlToM3u8 = Boolean.parseBoolean(enableM3u8);
			} catch (Exception e) {LogUtils.error("YoukuVideoPlayView", e);}
			LogUtils.debug("YoukuVideoPlayView", "setVideoParams, key=enableM3u8UrlForDirectlyPlay, val="+enableM3u8+", wrapUrlToM3u8="+wrapUrlToM3u8);
			// Only URLs starting with http may be wrapped. A path such as /data/v.mp4 has wrapping
			// forced off and, by the check below, is also marked local. A value starting with
			// neither, for example content:, is neither wrapped nor marked local.
			if (directlyUrl.startsWith("http")) {
				mVideoInfo.setWrapM3U8(wrapUrlToM3u8);
			} else {
				mVideoInfo.setWrapM3U8(false);
			}
			mVideoInfo.setUrl(directlyUrl);
			if (directlyUrl.startsWith("/")) {
				mVideoInfo.setLocalFile();
			} 
		}
		// Live is only switched on here, never off, so a reused info stays live once set.
		boolean isLive = videoInfo.getBoolean("isLive", false);
		if (isLive) {
			mVideoInfo.setLive();
		}
	}
	
	/**
	 * Each call builds a fresh config and player and releases any previous player first. Listeners
	 * and interceptors are registered on the new player, so this must run after setVideoParams and
	 * before start.
	 */
	public void setConfigParams(final Bundle config) {
		LogUtils.debug("YoukuVideoPlayView", "setConfigParams, bundle="+config);
		String verName = getVersionName();
		// The user agent joins the SDK tag, app version name, platform, OS release and device
		// model with semicolons. An empty version name leaves two adjacent semicolons after the
		// tag.
		StringBuilder sb = new StringBuilder();
		sb.append("AlipayPlayerSdk;");//sdk标识；
		sb.append(verName);//app版本名称
		sb.append(";"); 
		sb.append("Android;");//平台类型
		sb.append(Build.VERSION.RELEASE).append(';');//手机系统版本号
		sb.append(Build.MODEL);//手机型号
		String ua = sb.toString();
		LogUtils.debug("YoukuVideoPlayView", "setConfigParams, ua="+ua);
		String appId = "alipay_youku_and@android";
		String appVersion = verName;
		
		String utdid = "", clientIP = "";
		// The device id and local IP are collected only when needInfo is true; otherwise UtProxy
		// gets empty strings. A getUtdid failure is logged and leaves utdid empty.
		boolean needInfo = config.getBoolean("needInfo", false);
		if (needInfo) {
			try {
				utdid = UTDevice.getUtdid(mContext);
			} catch (Exception e) {LogUtils.error("YoukuVideoPlayView", e);}
			
			clientIP = PlayerUtil.getLocalIpAddress(mContext);
		}
		LogUtils.debug("YoukuVideoPlayView", "setConfigParams, appId="+appId+", appVersion="+appVersion+", utdid="+utdid+", clientIP="+clientIP);
		
		UtProxy.getInstance().init(mCCode, appId, appVersion, clientIP, utdid, new YoukuUTProxy());
		
		// The dynamic-properties callable reads the static tokens at call time, so tokens set by a
		// later setVideoParams are still seen through this config.
		mPlayerConfig = new PlayerConfig()
		.setCCode(mCCode)
		.setOsVersion("1.0.0")
		.setUserAgent(ua)
		.setVerName(verName)
		.setDynamicProperties(getUserInfoCallable());
		
		// Without ups_domain, a fixed default domain and request host are used. A custom domain
		// sets only the domain and not the request host.
		String upsDomain = config.getString("ups_domain");
		if (!TextUtils.isEmpty(upsDomain)) {
			LogUtils.debug("YoukuVideoPlayView", "setUpsDomainHost, ups_domain="+upsDomain);
			mPlayerConfig.setUpsDomain(upsDomain);
		} else {
			mPlayerConfig.setUpsDomain("https://ups.youku.com").setUpsReqHost("ups.youku.com");
		}

		// The previous player, together with the listeners an earlier call registered on it, is
		// released and destroyed before a new one takes its place in mPlayer.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer.destroy();
			mPlayer = null;
		}
		mPlayer = new BasePlayerImpl(mContext, mPlayerConfig);
		
		// Tracking is set up only for an Activity context; otherwise mPlayerTrack keeps its
		// previous value, which may be null.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			mPlayerTrack = new PlayerTrack(activity, (BasePlayerImpl)mPlayer);//设置埋点的上下文
			mPlayerTrack.getPlayer();
		}
		
		mPlayer.addPlayEventListener(new SimplePlayerEventListener() {
			@Override
			public void onPreparing() {
				LogUtils.error("YoukuVideoPlayView", "onPreparing");
			}
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtils.error("YoukuVideoPlayView", "onPrepared, mp="+mp);
				// The duration comes from mDurationOverride when positive, else from the player at
				// this moment. A BUFFERING_END info then follows, pairing with BUFFERING_START
				// from onStartLoading or postBufferingStart.
				if (mPreparedListener != null) {
					Bundle bundle = new Bundle();
					if (mDurationOverride > 0) {
						bundle.putLong("duration", mDurationOverride);
					} else {
						long duration = mPlayer.getDuration();
						bundle.putLong("duration", duration);
					}
					mPreparedListener.onPrepared2(bundle);
				}
				LogUtils.error("YoukuVideoPlayView", "start, send MEDIA_INFO_BUFFERING_END");
				if (mInfoListener != null) {
					mInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, "", null);
				}
			}
			@Override
			public void onStartLoading() {
				LogUtils.error("YoukuVideoPlayView", "onStartLoading");
				if (mInfoListener != null) {
					mInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, "", null);
				}
			}
			@Override
			public void onEndLoading(Object o) {
				LogUtils.error("YoukuVideoPlayView", "onEndLoading, o="+o);
				if (mInfoListener != null) {
					mInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, "", null);
				}
			}
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtils.debug("YoukuVideoPlayView", "onError, mp="+mp+", what="+what+", extra="+extra);
				if (mErrorListener != null) {
					// The int extra is passed as its decimal string, so extra 12 becomes "12". The
					// method returns true whether or not a listener is set.
					mErrorListener.onError2(what, String.format("%d", extra), null, false);
				}
				return true;
			}
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtils.error("YoukuVideoPlayView", "onCompletion, mIsLooping="+mIsLooping+", mPlayer="+mPlayer);
				if (mCompletionListener != null) {
					Bundle bundle = new Bundle();
					// Key "isLopping" carries the looping flag as it stands at completion time.
					bundle.putBoolean("isLopping", mIsLooping);
					mCompletionListener.onCompletion2(bundle);
				}
				// Looping replays by calling setProgress(0) on the same info and passing it to the player
				// again, as start(long) does with 0.
				if (mIsLooping && mPlayer != null) {
					LogUtils.error("YoukuVideoPlayView", "onCompletion, call playVideo again");
					mVideoInfo.setProgress(0);
					mPlayer.playVideo(mVideoInfo);
				}
			}
			@Override
			public void onStart() {
				LogUtils.error("YoukuVideoPlayView", "onStart");
			}
			@Override
			public void onPause() {
				LogUtils.error("YoukuVideoPlayView", "onPause");
			}
			@Override
			public void onStop() {
				LogUtils.error("YoukuVideoPlayView", "onRelease");
			}
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				LogUtils.error("YoukuVideoPlayView", "onSeekComplete, mp="+mp);
				if (mSeekCompleteListener != null) {
					mSeekCompleteListener.onSeekComplete2();
				}
			}
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				LogUtils.error("YoukuVideoPlayView", "onVideoSizeChanged, mp="+mp+", dimension="+width+"x"+height);
				if (mVideoSizeListener != null) {
					mVideoSizeListener.onVideoSizeChanged2(width, height);
				}
				// The container always receives the new size, whether or not a size listener is
				// set.
				mContainerView.setVideoSize(width, height);
			}
			@Override
			public void onPlayerInfo(int what, int extra, int code, Object o) {
				LogUtils.debug("YoukuVideoPlayView", "onInfo, what="+what+", arg1="+extra+", arg2="+code+", obj="+o);
				// Only info 8002 with a non-empty String payload is forwarded, with the message as
				// the extra. Every other info code is only logged.
				if (what == 8002 && o != null && o instanceof String) {
					String msg = (String) o;
					if (TextUtils.isEmpty(msg)) {
						return;
					}
					if (mInfoListener != null) {
						mInfoListener.onInfo(8002, msg, null);
					}
				}
			}
			@Override
			public void onRealVideoStart() {
			    LogUtils.error("YoukuVideoPlayView", "onRealVideoStart");
			    // The first position check runs 50 ms after the real start.
			    handler.postDelayed(positionPoller, 50);
			}
			@Override
            public void onCurrentPositionUpdate(int pos, int buffered) {
                LogUtils.debug("YoukuVideoPlayView", "onCurrentPositionUpdate, currentPosition="+pos+", buffer="+buffered);
                if (mProgressListener != null) {
                    mProgressListener.onProgressUpdate(pos, buffered);
                }
            }
            
            // polls the position until playback has really advanced, then reports rendering start
            private Runnable positionPoller = new Runnable() {
                @Override
                public void run() {
                    if (mPlayer != null) {
                        int curPos = mPlayer.getCurrentPosition();
                        LogUtils.error("YoukuVideoPlayView", "RealStartRunnable, curPos="+curPos);
                        // RENDERING_START is sent once the position exceeds 50 and a listener
                        // exists, and polling then stops. For example, polls reading 0 and 30
                        // repost themselves, and a poll reading 80 reports and returns. Polling
                        // also ends once release clears mPlayer.
                        if (curPos > 50 && mInfoListener != null) {
                            mInfoListener.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, "", null);
                            return;
                        }
                        handler.postDelayed(positionPoller, 50);
                    }
                }
            };
            
            @Override
            public void onGetVideoInfoFailed(VideoRequestError error) {
                LogUtils.debug("YoukuVideoPlayView", "onGetVideoInfoFailed, code="+error.getCode()+", msg="+error.getErrorMsg());
                if (mUpsListener != null) {
                    mUpsListener.onUpsInfo(false, null);
                }
                // Pay data is read from the raw video-info JSON under data.pay and data.trial, and
                // only the keys present are copied, so a trial-only response yields {"trial":...}.
                // Any exception during parsing is logged and treated as no pay info.
                JSONObject payObj = new JSONObject();
                boolean hasPayInfo = false;
                try {
            		String json = mPlayer.getVideoInfo().getUpsRawData();
            		if (!TextUtils.isEmpty(json)) {
            			JSONObject retObj = JSON.parseObject(json);
            			JSONObject dataObj = retObj.getJSONObject("data");
            			if (dataObj != null) {
            				JSONObject tmpObj = dataObj.getJSONObject("pay");
            				if (tmpObj != null) {
            					hasPayInfo = true;
            					payObj.put("pay", tmpObj);
            				}
            				tmpObj = dataObj.getJSONObject("trial");
            				if (tmpObj != null) {
            					hasPayInfo = true;
            					payObj.put("trial", tmpObj);
            				}
            			}
            		}
            	} catch (Exception e) {LogUtils.error("YoukuVideoPlayView", e);}
            	// When pay or trial data exists, it travels under "pay-info"; otherwise extraInfo
            	// is null. pre is true for this request failure.
            	if (mErrorListener != null) {
            	    if (hasPayInfo) {
            	        LogUtils.error("YoukuVideoPlayView", "onGetVideoInfoFailed, retString="+payObj.toJSONString());
            	        Bundle extraInfo = new Bundle();
            	        extraInfo.putSerializable("pay-info", payObj);
                        mErrorListener.onError2(error.getCode(), error.getErrorMsg(), extraInfo, true);
            	    } else {
            	        mErrorListener.onError2(error.getCode(), error.getErrorMsg(), null, true);
            	    }
            	}
            }

            @Override
            public void onGetVideoInfoSuccess(SdkVideoInfo videoUrlInfo) {
                LogUtils.debug("YoukuVideoPlayView", "onGetVideoInfoSuccess, videoUrlInfo="+videoUrlInfo);
                if (mUpsListener != null) {
                    mUpsListener.onUpsInfo(true, videoUrlInfo);
                }
                
                // File size is reported only when the info has a current stream; otherwise nothing
                // is sent.
                BitStream bitstream = videoUrlInfo.getCurrentStream();
    			if (bitstream != null) {
    				long fileSize = bitstream.getSize();
    				if (mFileSizeListener != null) {
    					mFileSizeListener.onFileSizeChanged(fileSize);
    				}
    			}
            }
		});
		// CPU usage arrives as an int and is widened to float for the statistics listener.
		// Separately, when an event bus is set, it is published as "cpu-usage" on the
		// player_statistics event.
		mPlayer.addPlayStatisticListener(new DefaultStatisticListener() {
		    @Override
		    public void onCpuUsage(int cpuAvgUsage) {
                LogUtils.debug("YoukuVideoPlayView", "onCpuUsage, cpuAvgUsage="+cpuAvgUsage);
                if (mStatisticsListener != null) {
                    mStatisticsListener.onCpuUsage2(cpuAvgUsage);
                }
		        if (mEventBus != null) {
		            PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/player_statistics");
		            Map<String, Object> props = new HashMap<String, Object>();
		            props.put("cpu-usage", cpuAvgUsage);
		            playerEvent.data = props;
		            mEventBus.dispatchEvent(playerEvent);
		        }
		    }
		});
		
		// This uses the same pay and trial extraction as the request-failure path, but reports
		// through onInfo with what 0 and the "pay-info" extra. chain.proceed() is reached on every path,
		// including after a parse exception.
		mPlayer.addVideoInfoInterceptor(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                LogUtils.error("YoukuVideoPlayView", "PendingStart-interceptor, intercept");
                if (mPlayer != null && mPlayer.getVideoInfo() != null) {
                    try {
                        String json = mPlayer.getVideoInfo().getUpsRawData();
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject retObj = JSON.parseObject(json);
                            JSONObject dataObj = retObj.getJSONObject("data");
                            if (dataObj != null) {
                                boolean hasPayInfo = false;
                                JSONObject payObj = new JSONObject();
                                JSONObject tmpObj = dataObj.getJSONObject("pay");
                                if (tmpObj != null) {
                                    hasPayInfo = true;
                                    payObj.put("pay", tmpObj);
                                }
                                tmpObj = dataObj.getJSONObject("trial");
                                if (tmpObj != null) {
                                    hasPayInfo = true;
                                    payObj.put("trial", tmpObj);
                                }
                                // Nothing is reported when both keys are absent or no info
                                // listener is set.
                                if (mInfoListener != null) {
                                    if (hasPayInfo) {
                                        LogUtils.error("YoukuVideoPlayView", "PendingStart-interceptor, retString="+payObj.toJSONString());
                                        Bundle extraInfo = new Bundle();
                                        extraInfo.putSerializable("pay-info", payObj);
                                        mInfoListener.onInfo(0, "", extraInfo);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error("YoukuVideoPlayView", e);
                    }
                }
                chain.proceed();
            }
        });
		
		//添加StartLoading请求拦截器
        mPlayer.addLoadingInterceptor(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                // Only logs before calling chain.proceed(); the start interceptor below does the
                // same.
                LogUtils.debug("YoukuVideoPlayView", "StartLoading-interceptor, intercept");
                chain.proceed();
            }
        });
        //添加Start请求拦截器
        mPlayer.addStartInterceptor(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                LogUtils.debug("YoukuVideoPlayView", "Start-interceptor, intercept");
                chain.proceed();
            }
        });
	}
	
	/**
	 * Subscribes this view to frame-capture requests only. eventBus must be non-null, and the same
	 * bus later carries capture replies and CPU statistics.
	 */
	public void setEventBus(final BeeEventBus eventBus) {
	    mEventBus = eventBus;
	    List<String> interestIds = new ArrayList<String>();
	    interestIds.add("beebus://consec/capture_one_frame");
	    mEventBus.addListener(interestIds, this);
	}
	
    @Override
    public boolean consumeEvent(PlayerEvent event) {
        // Always returns false, even after handling a capture. A capture takes a 224x224 bitmap
        // from the container's texture view. It replies on the bus with "bitmap" and, when a
        // player exists, "pts" as the current position. Any Throwable is logged.
        LogUtils.debug("YoukuVideoPlayView", "consumeEvent, event="+event);
        if (event == null) {
            return false;
        }
        if ("beebus://consec/capture_one_frame".equals(event.uri)) {
            try {
                TextureView tv = mContainerView.getTextureView();
                Bitmap bmp = tv.getBitmap(224, 224);
                if (bmp != null) {
                    PlayerEvent lastFrameEvent = new PlayerEvent("beebus://consec/capture_one_frame_ack");
                    Map<String, Object> props = new HashMap<String, Object>();
                    props.put("bitmap", bmp);
                    if (mPlayer != null) {
                        props.put("pts", mPlayer.getCurrentPosition());
                    }
                    lastFrameEvent.data = props;
                    mEventBus.dispatchEvent(lastFrameEvent);
                } else {
                    LogUtils.debug("YoukuVideoPlayView", "consumeEvent, bitmap is null!");
                }
            } catch (Throwable t) {
                LogUtils.error("YoukuVideoPlayView", t);
            }
        }
        return false;
    }
	
	/**
	 * The rate is forwarded unchanged; no range is checked here.
	 */
	public void setPlaySpeed(final float playRate) {
	    if (mPlayer != null) {
	        mPlayer.setPlaySpeed(playRate);
	    }
	}
	
	/**
	 * Creates a new texture view on every call before handing it to the player, and does nothing
	 * without a player. The file-size listener may still receive 0 when mVideoInfo.isDirectPlay() holds.
	 */
	public void start() {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView", "start");
	        TextureView tv = mContainerView.createTextureView();
	        mPlayer.setTextureView(tv);
	        mPlayer.playVideo(mVideoInfo);
	    }
	    if (mVideoInfo != null && mVideoInfo.isDirectPlay() && mFileSizeListener != null) {
	        mFileSizeListener.onFileSizeChanged(0);
	    }
	}
	
    /**
     * Requires that setVideoParams has run so mVideoInfo exists, and pts is narrowed to int. The
     * progress stays on the reused info, so a later start() also begins from it until looping or
     * another start(long) resets it.
     */
    public void start(long pts) {
        if (mPlayer != null) {
            LogUtils.debug("YoukuVideoPlayView", "start from "+pts+" ms");
            mVideoInfo.setProgress((int)pts);
            TextureView tv = mContainerView.createTextureView();
            mPlayer.setTextureView(tv);
            mPlayer.playVideo(mVideoInfo);
        }
    }
	
	public void pause() {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView", "pause");
	        mPlayer.pause();
	    }
	}
	
	/**
	 * Calls the player's start rather than playVideo, so no new texture view is created and no new
	 * request is made.
	 */
	public void resume() {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView", "resume");
	        mPlayer.start();
	    }
	}
	
	/**
	 * Unlike release, this keeps mPlayer, so later calls are still dispatched to the same player.
	 */
	public void stop() {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView-ReleaseCall", "stop, this="+this);
	        mPlayer.stop();
	        LogUtils.debug("YoukuVideoPlayView-ReleaseCall", "stop finished, this="+this);
	    }
	}
	
	/**
	 * Releases and destroys the player, then clears mPlayer. Player calls are then skipped, and
	 * getters return their defaults, until setConfigParams builds a new one. Repeated calls do
	 * nothing.
	 */
	public void release() {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView-ReleaseCall", "release, this="+this);
	        mPlayer.release();
	        mPlayer.destroy();
	        mPlayer = null;
            LogUtils.debug("YoukuVideoPlayView-ReleaseCall", "release finished, this="+this);
	    }
	}
	
	/**
	 * Emits BUFFERING_START to the info listener without touching the player.
	 */
	public void postBufferingStart() {
        LogUtils.error("YoukuVideoPlayView", "postBufferingStart, send MEDIA_INFO_BUFFERING_START");
        if (mInfoListener != null) {
            mInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, "", null);
        }
	}
	
	public boolean isPlaying() {
		if (mPlayer != null) {
		    return mPlayer.isPlaying();
		}
		return false;
	}
	
	/**
	 * pts is narrowed to int, as in start(long).
	 */
	public void seekTo(final long pts) {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView", "seekTo "+pts+" ms");
	        mPlayer.seekTo((int)pts);
	    }
	}
	
	/**
	 * Mute maps to enableVoice(0) and unmute maps to enableVoice(1).
	 */
	public void setMute(final boolean isMute) {
		if (mPlayer != null) {
			LogUtils.debug("YoukuVideoPlayView", "setMute, isMute="+isMute);
			if (isMute) {
			    mPlayer.enableVoice(0);
			} else {
			    mPlayer.enableVoice(1);
			}
		}
	}
	
	public void setVideoRotation(final int deg) {
	    if (mPlayer != null) {
	        LogUtils.debug("YoukuVideoPlayView", "setVideoRotation, rot="+deg);
	        mPlayer.setVideoOrientation(deg);
	    }
	}
	
	public void setLooping(final boolean isLooping) {
		LogUtils.debug("YoukuVideoPlayView", "setLooping, isLooping="+isLooping);
		mIsLooping = isLooping;
	}
	
	/**
	 * Without a player, position and duration return 0, and bitrate and frame rate below return
	 * -1.
	 */
	public long getCurrentPosition() {
	    if (mPlayer != null) {
	        return mPlayer.getCurrentPosition();
	    }
	    return 0;
	}
	
	public long getDuration() {
	    if (mPlayer != null) {
	        return mPlayer.getDuration();
	    }
	    return 0;
	}
	
	public double getAvgVideoBps() {
	    if (mPlayer != null) {
	        return mPlayer.getAvgVideoBitrate();
	    }
	    return -1;
	}
	
	public double getVideoFps() {
        if (mPlayer != null) {
            return mPlayer.getVideoFrameRate();
        }
        return -1;
    }
	
	/**
	 * Runs from every constructor. It inflates the layout into this view, keeps the container used
	 * by start, sizing and capture, and installs the static proxies if that has not succeeded yet.
	 */
	private void initViews(Context context) {
	    LogUtils.debug("YoukuVideoPlayView", "initViews");
		mContext = context;
		LayoutInflater inflater=LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.layout_youku_player_view, this);
		mContainerView = (YoukuContainerView) rootView.findViewById(R.id.fl_container);
		if (!mProxiesInitialized) {
		    try {
                LogUtils.error("YoukuVideoPlayView", "initViews, init proxy");
                LogProxy.getInstance().setProxy(new YoukuLogProxy());
                UpsLogProxy.getInstance().setProxy(new YoukuUpsLogProxy());
                OrangeConfigProxy.getInstance().setProxy(new YoukuOrangeProxy());
                mProxiesInitialized = true;
                LogUtils.error("YoukuVideoPlayView", "initViews, init proxy finished");
            } catch (Exception e) {
                LogUtils.error("YoukuVideoPlayView", e);
            }
		}
	}
	
	/**
	 * Scaling modes go straight to the container and work before a player exists.
	 */
	public void setCenterCropped() {
		mContainerView.setCenterCropped();
	}
	
	public void setAutoFitCenter() {
		mContainerView.setAutoFitCenter();
	}
	
	/**
	 * Each setter holds one listener per kind and replaces the previous one. The fields are read
	 * when each event fires, so they can be set before or after setConfigParams.
	 */
	public void setOnErrorListener(OnPlayErrorListener listener) {
		mErrorListener = listener;
	}
	
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}
	
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener = listener;
	}
	
	public void setOnInfoListener(OnInfoListener listener) {
		mInfoListener = listener;
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mVideoSizeListener = listener;
	}
	
	public void setUpsListener(OnUpsInfoListener listener) {
		mUpsListener = listener;
	}

    public void setOnVideoFileSizeChangedListener(OnVideoFileSizeChangedListener listener) {
        mFileSizeListener = listener;
    }
    
    public void setOnProgressUpateListener(OnProgressUpdateListener listener) {
        mProgressListener = listener;
    }
    
    public void setOnStatisticsListener(OnStatisticsListener listener) {
        mStatisticsListener = listener;
    }

	/**
	 * Returns the host app's version name, or "" if the lookup throws; it feeds the user agent and
	 * the config.
	 */
	public static String getVersionName() {
        String versionName = "";
        try {
        	Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
            PackageInfo packageInfo = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
	/**
	 * Each call returns a new callable, but all of them read the same static tokens. "yktk",
	 * "cookie", unknown keys and empty tokens all yield "".
	 */
	public static Callable<String> getUserInfoCallable() {
		return new Callable<String>() {
			public String call(String key) {
				String returnValue = "";
				switch(key) {
				case "yktk":
					break;
				case "ptoken":
					if (!TextUtils.isEmpty(ptoken)) {
						returnValue = ptoken;
					}
					break;
				case "stoken":
					if (!TextUtils.isEmpty(stoken)) {
						returnValue = stoken;
					}
					break;
				case "cookie":
					break;
				}
				return returnValue;
			} 
		};
	}
}
