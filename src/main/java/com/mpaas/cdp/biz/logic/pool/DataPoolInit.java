/*
 * Runs the initial space query and decides when it is due. init() sends the request through
 * AdBizImpl and reports the start plus the transport and business outcomes. On business success it
 * returns the spaces, notifies the registered ad-view callbacks and stores the update time in
 * seconds. checkAndInitAds() keeps the last positive check time on the enum instance, so its
 * five-minute throttle is shared across the process.
 */
package com.mpaas.cdp.biz.logic.pool;

import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.IAdDataChangeCallBack;
import com.mpaas.cdp.biz.IBizInternalService;
import com.mpaas.cdp.biz.impl.AdBizImpl;
import com.mpaas.cdp.biz.logic.rpc.SpaceQueryBuilder;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.misc.MdapUtil;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告服务初始化
 */
public enum DataPoolInit {

	/**
	 * 广告服务初始化api
	 */
	API;

	/**
	 * 上次初始化时间
	 */
	private Long lastCheckTime;

	private static void notifyCallbacks() {
		CdpAdvertisementService cdpAdvertisementService = MCdpApi.API.api().getCdpAdvertisementService();
		// Callbacks are reachable only when the advertisement service also implements
		// IBizInternalService; otherwise nobody is notified.
		if (cdpAdvertisementService != null && cdpAdvertisementService instanceof IBizInternalService) {
			IBizInternalService internalService = (IBizInternalService) cdpAdvertisementService;
			Map<String, IAdDataChangeCallBack> adViewCallBackmap = internalService.getAdvertisementViewCallBackMap();
			if (adViewCallBackmap == null || adViewCallBackmap.size() == 0) {
				return;
			}
			Iterator<Map.Entry<String, IAdDataChangeCallBack>> it = adViewCallBackmap.entrySet().iterator();
			while (it.hasNext()) {

				Map.Entry<String, IAdDataChangeCallBack> entry = it.next();
				if (entry != null) {
					IAdDataChangeCallBack callBack = entry.getValue();
					if (callBack != null) {
						// Passes null, not the fetched list.
						callBack.onChange(null);
					}
					AdLog.d("AdExecutorService.init完毕，完成坑位回调:" + entry.getKey());
				}
			}
		}
		return;
	}


	/**
	 * 当初始化完毕后,通知回调
	 * 
	 */
	public static List<SpaceInfo> init(SpaceQueryReq spaceQueryReq) {
		if (spaceQueryReq == null) {
			return new ArrayList<>();
		}

		AdLog.d("INITRPC START");
		AdLog.d("INITRPC HEADER : " + (spaceQueryReq != null ? spaceQueryReq.toString() : ""));
		List<SpaceInfo> spaceInfoList = new ArrayList<SpaceInfo>();
		try {
			AdBizImpl adBiz = new AdBizImpl();
			SpaceQueryResp initResult = adBiz.initialSpaceInfo(spaceQueryReq);

			// Reported after the call has already returned, so start and outcome events are sent
			// back to back.
			MdapUtil.reportRpc("init", "RPC_Start");
			// This check affects reporting only; whether spaces are returned depends on isSuccess
			// below, and both branches can report RPC_Fetch_Success.
			if (SpaceQueryResp.isRpcSuccess(initResult)) {
				AdLog.d("INITRPC RPC RESULT :" + (initResult != null ? initResult.toString() : ""));
				MdapUtil.reportRpc("init", "RPC_Fetch_Success");
			} else {
				MdapUtil.reportRpc("init", "RPC_Failure");
			}
			if (SpaceQueryResp.isSuccess(initResult)) {
				spaceInfoList.addAll(initResult.spaceInfoList);
				MdapUtil.reportRpc("init", "RPC_Fetch_Success");
				AdLog.d("INITRPC RESULT :" + (initResult != null ? initResult.toString() : ""));
				notifyCallbacks();
				AdMisc.setUpdateTime(System.currentTimeMillis() / 1000);
			} else {
				AdLog.d("INITRPC RESULT FAILED: " + (initResult != null ? initResult.toString() : ""));
			}
		} catch (Exception e) {
			// The exception is absorbed here; the returned list holds whatever had been added
			// before it was thrown.
			MdapUtil.reportRpc("init", "RPC_Failure");
			// 防止抛出异常导致失败
		}
		return spaceInfoList;
	 }

	/**
	 * 初始化
	 * 
	 */
	public static List<SpaceInfo> init() {
		return init(Collections.<String, String> emptyMap());
	}

	/**
	 * 初始化 加入了动态的参数
	 * 
	 * @param extInfo
	 */
	public static List<SpaceInfo> init(Map<String, String> extInfo) {
		return init(SpaceQueryBuilder.createSpaceQueryReq(extInfo));
	}

	/**
	 * 检查是否需要初始化AD
	 * 
	 */
	public final Boolean checkAndInitAds() {
		// Due when no check has run yet or when more than 300000 ms (5 × 60 × 1000) have passed
		// since the last positive check.
		boolean onTime = (lastCheckTime == null) || System.currentTimeMillis() - lastCheckTime > 5 * 60 * 1000;
		boolean initTimeout = needUpdate();

		// 如果广告数据列表里没有广告，或者广告的列表有数据但已经过期超时
		boolean spaceInfosNeedUpdate = false;
		List<SpaceInfo> spaceInfos = DataPoolWrapper.getInstance().getSpaceInfoList();
		if (spaceInfos == null || spaceInfos.isEmpty()) {
			spaceInfosNeedUpdate = true;
		} else {
			// 数据库中已有缓存的广告，不予更新
			spaceInfosNeedUpdate = false;
		}

		// A null or empty cache forces an init whatever the timing; otherwise the interval and
		// needUpdate() must both agree. Example: last check 3 minutes ago, needUpdate() true and a
		// non-empty cache give false, while 6 minutes ago gives true and resets the timer.
		if ((onTime && initTimeout) || spaceInfosNeedUpdate) {
			lastCheckTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * 检查是否需要更新
	 * 
	 * @return
	 */
	private static boolean needUpdate() {
		return AdMisc.isNeedUpdate();
	}

}
