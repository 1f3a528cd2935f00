/*
 * Carries nickname, fileId, isAdd, workerId, messageAccount and a list of strings, each with a
 * plain getter and setter. Only the implicit constructor exists, so every field starts null.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.List;

/**
 * Has the same fields as Contact except mType. Unlike Contact, it is not Serializable and has no
 * all-fields constructor.
 */
public class Friend {
    String nickname;
    String fileId;
    String isAdd;
    String workerId;
    String messageAccount;

    public String getMessageAccount() {
        return messageAccount;
    }

    public void setMessageAccount(String messageAccount) {
        this.messageAccount = messageAccount;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(String isAdd) {
        this.isAdd = isAdd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public List<String> getWorkerCategoryList() {
        return workerCategoryList;
    }

    /**
     * The list is stored by reference, exactly as passed, and null is accepted.
     */
    public void setWorkerCategoryList(List<String> workerCategoryList) {
        this.workerCategoryList = workerCategoryList;
    }

    List<String> workerCategoryList;
}
