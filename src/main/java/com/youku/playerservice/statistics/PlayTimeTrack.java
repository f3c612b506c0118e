/*
 * Measures the start-up latency of a play request in milliseconds from a monotonic clock. The
 * mark* methods stamp phase boundaries and derive costs from earlier stamps. They therefore assume
 * this order: play request, UPS request start and end, video info retrieval, player prepare start
 * and done. Several costs are written only while still 0, so the first measurement after reset()
 * wins; reset() must run before each new play for them to be measured again. toMap exports the
 * numeric costs as doubles, and computePlayTime logs a text that also includes the string costs
 * set by the player core.
 */
package com.youku.playerservice.statistics;

import com.youku.player.util.Logger;
import com.youku.playerservice.util.TLogUtil;
import com.youku.upsplayer.module.UpsTimeTraceBean;

import java.util.HashMap;
import java.util.Map;

public class PlayTimeTrack {

	private long startPlayRequestTime; // 开播时间
	public long videoStartTime = 0; // 起播时间
	private long requestVideoCost; // 开播请求到请求视频数据的耗时
	private long playRequestCost;
	
	private long appTotalTime; // app总耗时，开播请求到prepare完成
	
	private long upsUrlReqTimes;		// 获取ups播放地址耗时
	private long beforeVideoGettedCost;	//ups请求结束到获取视频信息耗时
	private long chinaMobileFreeCost;	//以移动流量免费耗时
	private long uiCost;		// onVideoGettedDone 记录时间减videoGettedTime 
	private long makeM3u8Cost;	//构造M3u8耗时
	private long prepareDoneCost;	//onPrepared 记录时间减 endReqUpsTime 再减 prepareOffset
	private long createPrepareCost;	//创建内核到prepare耗时
	
	/*playcore阶段耗时*/
	private String playCoreTotalCost; 	// 播放内核总耗时
	private String openUrlCost;
	private String findStreamInfoCost;
	private String readFirstFrameCost;
	private String renderFirstFrameCost;
	private String onPrepareCost;
	/**
	 * When set, toMap adds three timings taken from this UPS trace.
	 */
	public UpsTimeTraceBean upsTimeTrace;
	
	
	private long totalPlayTime;
	
	private long playStartTime;
	private long playEndTime;
	
	private long sysTimeBase;
	
	private long startReqUpsTime;
	private long endReqUpsTime;
	
	private long videoGettedTime;
	
	private long videoInfoStartTime;
	private long videoInfoEndTime;
	
	private long playerCreateTime;
	private long preparePlayerStartTime;
	
	private long prepareOffset = 0;
	
	private boolean playStarted = false;
	private long lastPlayTime = 0;
	
	private Map<String, Long> costMap = new HashMap<String, Long>();
	private Map<String, Long> timestampMap = new HashMap<String, Long>();
	
	private long upsToMainThreadTime;
	private long videoInfoCost;
	
	private long upsPreAdCost;// Ads：ups同步解析广告 总耗时
	private long parseAdStartTime;//广告解析开始时间
	
	private long upsParseAdSegCost; //解析ads：sector 耗时
	private long adStartTime;//广告播放开始时间
	
	private long activityCreateTime;//Activity创建耗时
	
	/**
	 * appTotalTime, totalPlayTime, playEndTime, the play-core strings, upsTimeTrace and
	 * videoStartTime are not cleared here, so they keep the previous play's values until
	 * overwritten.
	 */
	public final void reset() {
		Logger.d("PlayTimeTrack","---------- init --------- ");
		TLogUtil.logPlayFlow("PlayTimeTrack init");
		playStartTime = 0;
		
		sysTimeBase = 0;
		startReqUpsTime	= 0;			
		endReqUpsTime = 0;			
		videoInfoEndTime = 0;
		
		videoInfoStartTime = 0;	
		prepareOffset = 0;
		lastPlayTime = 0;
		
		playerCreateTime = 0;
		videoGettedTime = 0;
		preparePlayerStartTime = 0;
		
		upsUrlReqTimes = 0;			//获取ups播放地址耗时
		beforeVideoGettedCost = 0;	//ups请求结束到获取视频信息耗时
		chinaMobileFreeCost =  0 ;	//以移动流量免费耗时
		uiCost = 0;					// onVideoGettedDone 记录时间减videoGettedTime 
		makeM3u8Cost = 0;			//构造M3u8耗时
		prepareDoneCost = 0 ;		//onPrepared 记录时间减 endReqUpsTime 再减 prepareOffset
		createPrepareCost = 0;		//创建内核到prepare耗时
		
		parseAdStartTime = 0;
		upsParseAdSegCost = 0;
		adStartTime = 0;
		upsToMainThreadTime = 0;
		videoInfoCost = 0;
		
		startPlayRequestTime	= 0;
		requestVideoCost = 0;
		playRequestCost = 0;
		upsPreAdCost = 0;
		activityCreateTime = 0;
	}
	
	public final void markStartReqUps()
	{
		Logger.d("PlayTimeTrack","--------------------- onStartReqUps ---------------------");
		startReqUpsTime = now();	
		
		// Both stamps get the same instant, so a markBeforeVideoGetted without markEndReqUps
		// measures from the request start rather than from 0.
		endReqUpsTime = now();	
		Logger.d("PlayTimeTrack","startReqUpsTime --------->" + startReqUpsTime+ " / endReqUpsTime :"+ endReqUpsTime);
		
		Logger.d("SysTimeTrace", "onStartReqUps");
	}
	
	public final void markEndReqUps(){
		Logger.d("PlayTimeTrack","--------------------- onEndReqUps ---------------------");
		endReqUpsTime = now();
		Logger.d("PlayTimeTrack","endReqUpsTime ---------> " + endReqUpsTime);
		// Only the first end after reset sets this; e.g. start 1000 and end 1350 give 350, and a
		// later retry's end does not overwrite it. A result of 0 leaves it open for the next call.
		if(upsUrlReqTimes == 0){
			upsUrlReqTimes = endReqUpsTime - startReqUpsTime;
			Logger.d("PlayTimeTrack","ups_url_req_times ---------> " + upsUrlReqTimes);
			Logger.d("SysTimeTrace", "onEndReqUps");	
		}
	}
	
	public final void markBeforeVideoGetted() {
		Logger.d("PlayTimeTrack","--------------------- onBeforeVideoInfoGetted ---------------------");
		videoGettedTime = now();		
		Logger.d("PlayTimeTrack","videoGettedTime ---------> " + videoGettedTime);
		if(beforeVideoGettedCost == 0){
			// This is the time from the UPS response to the video info being obtained, measured
			// from endReqUpsTime.
			beforeVideoGettedCost = videoGettedTime - endReqUpsTime;
			Logger.d("PlayTimeTrack","D_before_videogeted ---------> " + beforeVideoGettedCost);
		}	
	}
	
	public final void markVideoInfoGettedDone(){
		Logger.d("PlayTimeTrack","--------------------- onVideoInfoGettedDone ---------------------");
		if(uiCost == 0){
			// If markBeforeVideoGetted has not run since reset, videoGettedTime is 0 and this
			// records the raw clock reading.
			uiCost = now() - videoGettedTime;
			Logger.d("PlayTimeTrack","D_ui ---------> " + uiCost);
		}
	}
	
	public final void markPreparePlayerDone(){
		Logger.d("PlayTimeTrack","--------------------- onPreparePlayerDone ---------------------");
		// Unlike the guarded costs, this is recomputed on every call, counting from
		// markPlayRequest.
		appTotalTime = now() - startPlayRequestTime;
		if(prepareDoneCost == 0){
			// prepareOffset is only ever 0 in this class, so this is the time since the UPS end;
			// e.g. end 1350 and now 2100 give 750.
			prepareDoneCost = now() - endReqUpsTime - prepareOffset;
			Logger.d("PlayTimeTrack","D_prepareDone ----> " + prepareDoneCost);
		}
		if(createPrepareCost == 0){
			createPrepareCost = now() - preparePlayerStartTime;
			Logger.d("PlayTimeTrack","D_create_prepare ----> " + createPrepareCost);
		}

	}

	public final void markPreparePlayerStart() {
		Logger.d("PlayTimeTrack","--------------------- onPreparePlayerStart ---------------------");
		// If markStartReqUps has not run since reset, it runs here, so both UPS stamps equal this
		// instant and prepareDoneCost measures from prepare start.
		if (startReqUpsTime == 0) {
			markStartReqUps();
		}
		preparePlayerStartTime = now();
		Logger.d("PlayTimeTrack", "preparePlayerStart ----> " + preparePlayerStartTime);
	}

	public final void markPlayRequest() {
		Logger.d("PlayTimeTrack","--------------------- onPlayRequest ---------------------");
		startPlayRequestTime = now();	
		Logger.d("PlayTimeTrack","startPlayRequest ----> " + startPlayRequestTime);
		Logger.d("SysTimeTrace", "onPlayRequest");
	}
	
	public final void markRequestVideo(){
		Logger.d("PlayTimeTrack","--------------------- onRequestVideo ---------------------");
		// Not guarded, so the last call wins; exported as D_UPS_Pre_Request.
		requestVideoCost = now() - startPlayRequestTime;
		Logger.d("SysTimeTrace", "onRequestVideo");
	}
	
	

	public final HashMap<String, Double> toMap() {
		HashMap<String, Double> statData = new HashMap<String, Double>();

		statData.put("ups_url_req_times", (double)upsUrlReqTimes);
		statData.put("D_before_videogeted", (double)beforeVideoGettedCost);
		statData.put("D_china_mobile_free", (double)chinaMobileFreeCost);
		statData.put("D_ui", (double)uiCost);
		statData.put("D_makeM3u8", (double)makeM3u8Cost);
		statData.put("D_prepareDone", (double)prepareDoneCost);
		statData.put("D_create_prepare", (double)createPrepareCost);
		statData.put("D_UPS_Pre_Request", (double)requestVideoCost);
		statData.put("D_Ups_parseAd_Seg", (double)upsParseAdSegCost);
		statData.put("D_ups_toMainThread", (double)upsToMainThreadTime);
		statData.put("D_UPS_PreAd", (double)upsPreAdCost);
		statData.put("D_Activity_Create_time", (double)activityCreateTime);
		if(upsTimeTrace != null){
			// The UPS trace fields are exported under different key names, with their values
			// unchanged.
			statData.put("ckeyCost", (double)upsTimeTrace.timeGetCkey);
			statData.put("netCost", (double)upsTimeTrace.timeStartParseResult);
			statData.put("jsonParserCost", (double)upsTimeTrace.timeEndParse);
		}
		
		Logger.d("PlayTimeTrack","toMap ----> " +statData.toString());

		return statData;
	}

	
	private static long now() {
		// nanoTime has no fixed origin, so only differences between these stamps mean anything.
		return System.nanoTime() / 1000000;
	}
	
	public final void computePlayTime() {		
		playEndTime = now();
		// This is the whole start-up time from the play request to this call.
		totalPlayTime =  playEndTime - startPlayRequestTime;
		// The text is only logged; it is neither stored nor returned.
		String playTimeContent = buildPlayTimeContent();
		Logger.d("PlayTimeTrack","getPlayTimeContent=" + playTimeContent);
	}

	/**
	 * 拼接启播耗时描述
	 * @return String
	 */
	private String buildPlayTimeContent() {
		// The string costs are appended as is, so any cost the player core never set appears as
		// "null".
		StringBuilder playTimeContentBuilder = new StringBuilder();
		playTimeContentBuilder.append("启播总耗时:").append(totalPlayTime);	
		playTimeContentBuilder.append("\n\t\tapp总耗时:" +appTotalTime);
		playTimeContentBuilder.append("\n\t\t\t\t播放数据接口（ups）请求及解析耗时=").append(upsUrlReqTimes);
		playTimeContentBuilder.append("\n\t\t\t\tups请求结束到调用start耗时=").append(beforeVideoGettedCost);
		playTimeContentBuilder.append("\n\t\t\t\t构造m3u8耗时=").append(makeM3u8Cost);
		playTimeContentBuilder.append("\n\t\t\t\t创建内核到调用prepare耗时=").append(createPrepareCost);
		playTimeContentBuilder.append("\n\t\t播放内核总耗时:" + playCoreTotalCost);
		playTimeContentBuilder.append("\n\t\t\t\tonprepare总时间=" + onPrepareCost);
		playTimeContentBuilder.append("\n\t\t\t\t打开url建联探测流分片头耗时=" + openUrlCost);
		playTimeContentBuilder.append("\n\t\t\t\t查找流找到解码器获取参数耗时="
				+ findStreamInfoCost);
		playTimeContentBuilder.append("\n\t\t\t\t读第一帧数据耗时=" + readFirstFrameCost);
		playTimeContentBuilder.append("\n\t\t\t\t渲染第一帧耗时=" + renderFirstFrameCost);
		return playTimeContentBuilder.toString();
	}

	public final void setVideoStartTime(long videoStartTime) {
		this.videoStartTime = videoStartTime;
	}

	public final void setOnPrepareCost(String onPrepareCost) {
		this.onPrepareCost = onPrepareCost;
	}

	public final void setOpenUrlCost(String openUrlCost) {
		this.openUrlCost = openUrlCost;
	}

	public final void setFindStreamInfoCost(String findStreamInfoCost) {
		this.findStreamInfoCost = findStreamInfoCost;
	}

	public final void setReadFirstFrameCost(String readFirstFrameCost) {
		this.readFirstFrameCost = readFirstFrameCost;
	}

	public final void setRenderFirstFrameCost(String renderFirstFrameCost) {
		this.renderFirstFrameCost = renderFirstFrameCost;
	}

	/**
	 * The CDN request cost string is stored as the play-core total that the text reports.
	 */
	public final void setCdnUrlReqCost(String cdnUrlReqCost) {
		this.playCoreTotalCost = cdnUrlReqCost;
	}
}
