package cn.priririo.dsf.userclient.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * One qualification entry of a shop: its name and the ids of its images. Serializable because
 * the list travels to BusinessActivity as an Intent extra.
 */
public class Business implements Serializable {

    private String name;
    private List<String> fileList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }
}
