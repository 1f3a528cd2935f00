/*
 * Holds a contact as a nickname, a file id, an int type, an add flag, a worker id, a message
 * account and a list of category strings. The single constructor fills all seven fields at once,
 * and any of them can be overwritten later through its setter. Getters return the stored values
 * unchanged.
 */
package cn.priririo.dsf.userclient.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable means default Java serialization writes every field, including the
 * list. The list object supplied must itself be serializable when an instance is written out.
 */
public class Contact implements Serializable{
    String nickname;
    String fileId;
    /**
     * mType is the only primitive field. The others are references and will be null whenever the
     * constructor is given null.
     */
    private int mType;

    public String getMessageAccount() {
        return messageAccount;
    }

    public void setMessageAccount(String messageAccount) {
        this.messageAccount = messageAccount;
    }

    String messageAccount;
    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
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

    public void setWorkerCategoryList(List<String> workerCategoryList) {
        this.workerCategoryList = workerCategoryList;
    }

    String isAdd;
    String workerId;
    List<String> workerCategoryList;

    /**
     * The argument order differs from the field order: mType comes second and messageAccount last.
     * Positional calls must follow this signature, since swapped String arguments still compile.
     */
    public Contact(String nickname ,int mType,String fileId, String isAdd, String workerId,List<String> workerCategoryList,String messageAccount) {
        this.nickname = nickname;
        this.fileId = fileId;
        this.mType=mType;
        this.isAdd = isAdd;
        this.workerId = workerId;
        this.messageAccount=messageAccount;
        // The list is kept as the same reference that was passed in.
        this.workerCategoryList = workerCategoryList;
    }
}
