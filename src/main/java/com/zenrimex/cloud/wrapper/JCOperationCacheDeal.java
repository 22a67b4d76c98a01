/*
 * Keeps callbacks keyed by operation id and runs the one matching a result on the main dispatcher.
 * Callbacks added with addOperation fire once and are then dropped. Those added with
 * addNotAutoDelOperation fire on every result for their id until removeNotAutoDelOperation is
 * called. Concurrent maps let callbacks be added and results delivered from different threads.
 */
package com.zenrimex.cloud.wrapper;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JCOperationCacheDeal {
    private Map<Integer, JCOperationCacheDeal.OperationBlock> mNotAutoDelOperationsMap = new ConcurrentHashMap<>();
    private Map<Integer, JCOperationCacheDeal.OperationBlock> mOperationMap = new ConcurrentHashMap<>();

    public static JCOperationCacheDeal getInstance() {
        if (mInstance == null) {
            synchronized (JCOperationCacheDeal.class) {
                if (mInstance == null) {
                    mInstance = new JCOperationCacheDeal();
                }
            }
        }
        return mInstance;
    }

    private static JCOperationCacheDeal mInstance;

    private JCOperationCacheDeal() {
    }

    public void addOperation(int operationId, JCOperationCacheDeal.OperationBlock operationBlock) {
        // Null callbacks are ignored; ConcurrentHashMap would reject a null value anyway.
        if (operationBlock == null) {
            return;
        }
        // Adding again with the same id replaces the earlier callback.
        mOperationMap.put(operationId, operationBlock);
    }

    public void addNotAutoDelOperation(int operationId, JCOperationCacheDeal.OperationBlock operationBlock) {
        if (operationBlock == null) {
            return;
        }
        mNotAutoDelOperationsMap.put(operationId, operationBlock);
    }

    public void removeNotAutoDelOperation(int operationId) {
        // Clears the id from both maps, so it also cancels a one-shot callback.
        mOperationMap.remove(operationId);
        mNotAutoDelOperationsMap.remove(operationId);
    }

    public void dealOperation(int operationId, boolean result, int code, Object obj) {
        // The one-shot map is checked first with remove, so its callback runs at most once; the
        // other map is only read.
        JCOperationCacheDeal.OperationBlock operationBlock = mOperationMap.remove(operationId);
        if (operationBlock == null) {
            operationBlock = mNotAutoDelOperationsMap.get(operationId);
        }
        if (operationBlock != null) {
            final JCOperationCacheDeal.OperationBlock operationBlockFinal = operationBlock;
            JCCloudManager.getInstance().dispatchMain(() -> {
                operationBlockFinal.block(result, code, obj);
            });
        }
    }

    public interface OperationBlock {

        void block(boolean suc, int code, @NonNull Object obj);

    }
}
