/*
 * Starts group requests on the IM dispatcher. Each method asks mGroup for an operation id. A
 * non-negative id parks the block in JCOperationCacheDeal until the matching result comes back; a
 * negative id means nothing was sent, and the block is called on the main dispatcher with false, 0
 * and null.
 */
package com.zenrimex.cloud.wrapper;

import java.util.Map;

/**
 * 云模式群组操作，结果由 JCCloudManager 的群组回调经操作缓存回到 block
 */
public class JCGroupWrapper {

    public interface GroupOperationBlock extends JCOperationCacheDeal.OperationBlock {
    }

    /**
     * 从本地记录的群列表更新时间起拉取群组列表
     */
    public static void refreshGroups(GroupOperationBlock block) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            int operationId = JCCloudManager.getInstance().mGroup.fetchGroups(
                    JCCloudManager.getInstance().mCloudDatabase.getGroupListLastUpdateTime());
            // Zero counts as a valid operation id.
            if (operationId >= 0) {
                JCOperationCacheDeal.getInstance().addOperation(operationId, block);
            } else {
                JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
            }
        });
    }

    /**
     * 修改自己对群的备注和属性（如优先级）
     */
    public static void updateComment(String groupId, String comment, Map<String, Object> properties, GroupOperationBlock block) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            int operationId = JCCloudManager.getInstance().mGroup.updateGroupComment(groupId, comment, properties);
            if (operationId >= 0) {
                JCOperationCacheDeal.getInstance().addOperation(operationId, block);
            } else {
                JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
            }
        });
    }
}
