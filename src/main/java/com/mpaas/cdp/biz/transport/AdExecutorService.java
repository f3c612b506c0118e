/*
 * Lazily builds one shared holder for two executors taken from the framework's task-schedule
 * service: an ordered executor behind execute and executeCallback, and an urgent-type pool behind
 * executeConcurrentTask. Creating the instance also queues a task that records, in a static flag,
 * whether the ad module reports itself initialised; setIsInitCompleted overwrites the same flag.
 * excuteOnUIThread runs work on the main looper.
 */
package com.mpaas.cdp.biz.transport;

import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.OrderedExecutor;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.biz.logic.pool.DataPoolManager;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.util.AdLog;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdExecutorService {
	
    private static AdExecutorService       instance=null;
    
    private OrderedExecutor 			orderedExecutor;
    private ThreadPoolExecutor        concurrentExecutor;

  	/**
  	 * Starts true and keeps that value until the queued check or setIsInitCompleted sets it, so
  	 * reads made before the check runs see true.
  	 */
  	private static AtomicBoolean initSuccess = new AtomicBoolean(true);
    

    private AdExecutorService(){
    	TaskScheduleService taskScheduleService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
    	orderedExecutor = taskScheduleService.acquireOrderedExecutor();
    	
    	concurrentExecutor = taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.URGENT);
    }
    
    public static synchronized AdExecutorService getInstance() {
        if(instance == null){
        	instance = new AdExecutorService();
        	// The flag check is queued on the ordered executor rather than run inline, so
        	// getInstance returns before it runs.
        	instance.execute(new Runnable() {
				@Override
				public void run() {
					if(!AdMisc.isInitialed()){
						setInitSuccess(false);
					}else{
						setInitSuccess(true);
					}
					AdLog.d("AdExecutorService created! initSuccess=" + initSuccess);
				}
			});
        }
        return instance;
    }
    
    public static void setIsInitCompleted(boolean isInit){
    	setInitSuccess(isInit);
    }
    
    private static void setInitSuccess(boolean isSuccess){
    	initSuccess.set(isSuccess);
    }

  
    public void execute(Runnable runnable){
    	orderedExecutor.submit("AdExecutorService", runnable);
    }
    
    
    public void executeCallback(Runnable runnable){
    	orderedExecutor.submit("AdExcutorService_callback", runnable);
    }
    
    /**
     * 执行任务时不排序,适合时效性要求很高时使用
     * */
    public void executeConcurrentTask(Runnable runnable){
    	concurrentExecutor.submit(runnable);
    }
    
    public void syncCheckAndInitial(final Map<String, String> extInfo, final CdpAdvertisementService.IAdGetSpaceInfoCallBack callback){
    	// Runs on the calling thread; neither executor is involved.
    	DataPoolManager.API.checkAndInitAds(extInfo, callback);
    }
    
    public void clear(){
    	// Only drops the static reference; the next getInstance builds a new instance and queues
    	// another flag check.
    	AdExecutorService.instance = null;
    }

    public void excuteOnUIThread(Runnable runnable){
    	Looper looper = Looper.myLooper();
    	Looper mainLooper = Looper.getMainLooper();
    	// If the caller is already on the main thread the task runs at once, otherwise it is
    	// posted ahead of everything already queued on the main looper.
    	if(looper == mainLooper){  
    		runnable.run();  
    	}else{
    		new Handler(mainLooper).postAtFrontOfQueue(runnable);
    	}
    }
    
 
}
