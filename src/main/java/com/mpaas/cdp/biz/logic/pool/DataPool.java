/*
 * Combines a memory pool and a database pool, consulted in that order and sharing one rule
 * strategy, with a single remote pool. fetch() reads only the local pools, only the remote pool,
 * or both. In the mixed case local hits come first, and expired ones are dropped and re-requested
 * remotely along with codes no local pool had. Results go to the resource preloader and back to
 * every local pool through update(), whose source tag decides what each pool stores. The request's
 * code list is trimmed in place as pools answer, so by the end it names only what was still
 * missing.
 */
package com.mpaas.cdp.biz.logic.pool;

import com.alibaba.fastjson.JSON;
import com.mpaas.cdp.biz.logic.rule.IRuleStrategy;
import com.mpaas.cdp.biz.logic.rule.Ruler;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 该类代表一个数据池,可以获取远程数据,数据的载体为SpaceInfo
 */
public enum DataPool {
	/**
	 * 数据池API
	 */
	API;

	/**
	 * 本地池子
	 */
	private List<IFetchPool> localPools = new ArrayList<>();

	private List<IFetchPool> remotePools = new ArrayList<>();

	/**
	 * 数据预取
	 */
	private DataResourcePreload resourcePreload = new DataResourcePreload();

	private IRuleStrategy ruleStrategy = new Ruler();

	/**
	 * Memory is added before the database, so fetchLocal() asks the database only for codes that
	 * memory didn't return.
	 */
	private DataPool() {
		// 提供一个池子,该池子存在内存上
		MemFetchPool pool = new MemFetchPool().setRuleStrategy(ruleStrategy);
		localPools.add(pool);
		// 提供一个池子,用于保存数据库中的内容
		DAOFetchPool daoPool = new DAOFetchPool().setStrategy(ruleStrategy);
		localPools.add(daoPool);

		// 远程池子,用于拉取远程内容
		RemoteFetchPool rfp = new RemoteFetchPool();
		remotePools.add(rfp);
	}

	/**
	 * 数据获取API, 根据请求类型采取不同的读取顺序: 只读缓存、只读远程,
	 * 或先读本地池子,去除过期数据,再对未命中及过期的广告位进行远程拉取
	 * 
	 * @param request
	 * @return
	 */
	public final List<SpaceInfo> fetch(DataRequest request) {
		if (request == null) {
			return new ArrayList<>();
		}
		if (DataRequest.isOnlyCached(request)) {
			// 只读缓存数据
			List<SpaceInfo> result = fetchLocal(request);
			preload(result);
			return result;
		} else if (DataRequest.isOnlyRemote(request)) {
			// 只进行远程操作
			List<SpaceInfo> remoteInfos = fetchRemote(request);
			// Tagged remote so that the database pool persists it.
			update(remoteInfos, "remote");
			preload(remoteInfos);
			return remoteInfos;
		}
		// 混合能力,优先抛出已经存在的
		List<SpaceInfo> reInfos = new ArrayList<>();
		List<SpaceInfo> fetchLocal = fetchLocal(request);
		reInfos.addAll(fetchLocal);
		// 需要收集一次过期的名单
		List<String> outOfUpdate = collectExpiredCodes(reInfos);
		// 去除过期的广告位
		removeExpired(reInfos);
		// Worked example: request [A,B,C], memory returns A already past its reqRpcTime, and the
		// database returns B. fetchLocal() has left the request holding [C], the expired list is
		// [A], and the remote fetch below asks for [C,A].
		DataRequest diffRequest = excludeFetched(reInfos, request);
		// 本地命中失败的请求发起远程.
		diffRequest.getRequestCodes().addAll(outOfUpdate);
		List<SpaceInfo> remotes = fetchRemote(diffRequest);
		reInfos.addAll(remotes);

		// 预加载
		preload(reInfos);
		// The tag is db only when nothing came from the remote pool and no local hit was dropped
		// as expired. For example, 2 local hits with one expired and no remote result leave 1
		// against 2, so the list goes out as remote and the database pool rewrites it.
		boolean needUpdate = !(remotes.isEmpty() && fetchLocal.size() == reInfos.size());
		update(reInfos, !needUpdate ? "db" : "remote");
		return reInfos;
	}

	private static void removeExpired(List<SpaceInfo> reInfos) {
		for (int i = reInfos.size() - 1; i >= 0; --i) {
			if (isExpired(reInfos.get(i))) {
				AdLog.w("remove out zone_code" + JSON.toJSONString(reInfos.get(i)));
				reInfos.remove(i);
			}
		}
	}

	private static List<String> collectExpiredCodes(List<SpaceInfo> reInfos) {
		List<String> out = new ArrayList<>();
		for (SpaceInfo spaceInfo : reInfos) {
			if (isExpired(spaceInfo)) {
				out.add(spaceInfo.spaceCode);
			}
		}
		return out;
	}

	private static boolean isExpired(SpaceInfo spaceInfo) {
		// reqRpcTime is compared as an absolute millisecond timestamp; a null entry never counts
		// as expired.
		if (spaceInfo != null && spaceInfo.reqRpcTime < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	private void preload(List<SpaceInfo> result) {
		if (result == null) {
			return;
		}
		if (resourcePreload == null) {
			return;
		}

		for (SpaceInfo spaceInfo : result) {
			resourcePreload.preload(spaceInfo);
		}
	}

	/**
	 *
	 * 数据池更新,调用该更新接口后,将遍历所有内部池子,通知其更新
	 *
	 * @param remoteInfos
	 * @param source
	 */
	public final void update(List<SpaceInfo> remoteInfos, String source) {
		if (remoteInfos == null) {
			return;
		}
		for (IFetchPool pool : localPools) {
			pool.update(remoteInfos, source);
		}
	}

	/**
	 * 从数据池中拿出数据,会全面遍历所有的本地池子进行数据拉取
	 *
	 * @param request
	 *            请求
	 * @return
	 */
	private List<SpaceInfo> fetchLocal(DataRequest request) {
		List<SpaceInfo> reInfos = new ArrayList<>();

		for (IFetchPool pool : localPools) {
			List<SpaceInfo> fetch = pool.fetch(excludeFetched(reInfos, request));
			// 需要对比差异,进而请求差异
			reInfos.addAll(fetch);
		}
		// Tagged mem, which the database pool ignores.
		update(reInfos, "mem");
		return reInfos;

	}

	private static DataRequest excludeFetched(List<SpaceInfo> poolInfo, DataRequest request) {
		// Mutates the list returned by getRequestCodes() and returns the same request object, not
		// a copy.
		request.getRequestCodes().removeAll(toCodes(poolInfo));
		return request;
	}

	private static List<String> toCodes(List<SpaceInfo> poolInfo) {
		if (poolInfo == null) {
			return new ArrayList<>();
		}
		List<String> codes = new ArrayList<>();
		for (SpaceInfo info : poolInfo) {
			codes.add(info.spaceCode);
		}
		return codes;
	}

	/**
	 * 通过网络拉取
	 * 
	 * @param request
	 * @return
	 */
	private List<SpaceInfo> fetchRemote(DataRequest request) {
		List<SpaceInfo> reInfos = new ArrayList<>();
		for (IFetchPool pool : remotePools) {
			List<SpaceInfo> fetch = pool.fetch(request);
			reInfos.addAll(fetch);
		}
		return reInfos;
	}

	/**
	 * 得到池子中所有缓存内容
	 * 
	 * @return
	 */
	public final List<SpaceInfo> cached() {
		List<SpaceInfo> all = new ArrayList<>();
		for (IFetchPool fp : localPools) {
			// A space held by both local pools is added once per pool.
			Collection<? extends SpaceInfo> collection = fp.all();
			if (collection != null && !collection.isEmpty()) {
				all.addAll(collection);
			}
		}
		return all;
	}

	/**
	 * 根据远程的初始化or其他数据来跟新本地信息
	 * 
	 * @param spaceInfos
	 */
	public final void update(List<SpaceInfo> spaceInfos) {
		update(spaceInfos, "remote");
	}

	/**
	 * 以数据库来源更新本地池子
	 * 
	 * @param localSpaceinfo
	 */
	public final void cached(SpaceInfo localSpaceinfo) {
		List<SpaceInfo> spaceinfos = new ArrayList<>();
		spaceinfos.add(localSpaceinfo);
		// The database pool ignores the db tag, so this does not write to the database.
		update(spaceinfos, "db");
	}

}
