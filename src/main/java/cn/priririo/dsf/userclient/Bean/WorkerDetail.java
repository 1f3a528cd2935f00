/*
 * Describes one worker with eight strings plus two lists of nested id-and-name entries, one for
 * categories and one for certificates. Every field is private and null until its setter runs, and
 * getters return the stored values and list references unchanged. The two nested classes have the
 * same shape but are separate types, so a CategoryList cannot be put into the certificate list.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.List;

public class WorkerDetail {
    private String avatarId;

    private List<CategoryList> categoryList;

    private List<CertificateList> certificateList;

    private String completeOrderCount;

    private String ifReceiver;

    private String messageAccount;

    private String name;

    /**
     * rankScore, startPrice and completeOrderCount are strings, so any arithmetic or comparison
     * needs parsing outside this class.
     */
    private String rankScore;

    private String startPrice;

    private String workerId;

    /**
     * This is an inner, non-static class, so each instance is tied to an enclosing WorkerDetail.
     * From outside it is created through one, as in detail.new CertificateList().
     */
    public class CertificateList {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        private String id;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }

    /**
     * Has the same id-and-name shape as CertificateList and is likewise inner and non-static. The
     * two types cannot be swapped in the typed lists.
     */
    public class CategoryList {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        private String id;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarId() {
        return this.avatarId;
    }

    /**
     * The given list reference is stored directly. Null is accepted and is later returned by
     * getCategoryList.
     */
    public void setCategoryList(List<CategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    public List<CategoryList> getCategoryList() {
        return this.categoryList;
    }

    /**
     * The certificate list is kept by reference as well, so later changes by the caller show
     * through the getter.
     */
    public void setCertificateList(List<CertificateList> certificateList) {
        this.certificateList = certificateList;
    }

    public List<CertificateList> getCertificateList() {
        return this.certificateList;
    }

    public void setCompleteOrderCount(String completeOrderCount) {
        this.completeOrderCount = completeOrderCount;
    }

    public String getCompleteOrderCount() {
        return this.completeOrderCount;
    }

    public void setIfReceiver(String ifReceiver) {
        this.ifReceiver = ifReceiver;
    }

    public String getIfReceiver() {
        return this.ifReceiver;
    }

    public void setMessageAccount(String messageAccount) {
        this.messageAccount = messageAccount;
    }

    public String getMessageAccount() {
        return this.messageAccount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setRankScore(String rankScore) {
        this.rankScore = rankScore;
    }

    public String getRankScore() {
        return this.rankScore;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getStartPrice() {
        return this.startPrice;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getWorkerId() {
        return this.workerId;
    }

}
