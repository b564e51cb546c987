package com.privetor.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池管理
 *
 */
public class ThreadPoolUtils {
	private static final int POOL_SIZE = 3;//线程池中缓存的线程数

    /**
     * Three threads shared by all callers. Further tasks wait in the executor's queue.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE);

	/**
	 *	@function 执行线程
	 *	@param runnable
	 *	@return void
	 */
	public static void execute(Runnable runnable){
		EXECUTOR.execute(runnable);
	}
    /**
     * @function 提交任务并获取结果
     * @param runnable
     * @return Object
    */
    public static Object submitAndGet(Callable<?> runnable){
        // Blocks the caller until the task finishes. A failure or interrupt returns null, the same
        // as a task that returns null; an interrupt also restores the thread's interrupt flag.
        Future<?> future = EXECUTOR.submit(runnable);
        try {
           return future.get();
        }catch (InterruptedException e){
            Thread.currentThread().interrupt();
        }catch (Exception e){

        }

        return null;
    }
	/*阻塞线程*/
	public static void sleepSeconds(int seconds){
		try{
			// seconds * 1000 is int math, so inputs above about 2147483 overflow. Interruption
			// restores the interrupt flag.
			Thread.sleep(seconds*1000);
		}catch (InterruptedException e){
			Thread.currentThread().interrupt();
		}catch (Exception e){

		}
	}
}
