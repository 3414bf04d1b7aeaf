/*
 * Holds one template category: its name and index, a data URL, a count and an ordered list of
 * sub-templates. The storage path is built on first request from the app's private files directory
 * and then cached, so later calls ignore the context they pass. The two margin helpers read the
 * two ends of the sub-template list.
 */
package com.tormero.collage.photoeditor.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Template {
    String cateName;
    int index;
    String dataUrl;
    Integer count;
    String savePath;

    List<SubTemplate> subList = new ArrayList<>();

    public Template(String cateName,int index){
        this.cateName = cateName;
        this.index = index;
    }

    public String getCateName() {
        return cateName;
    }

    public Integer getCount() {
        return count;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public int getIndex() {
        return index;
    }
    /**
     * getFilesDir() returns a File, so the concatenation uses its path followed by /Template, and
     * the result is reused from then on.
     */
    public String getPath(Context context){
        if (savePath == null){
            savePath = context.getFilesDir()+"/Template";
        }
        return savePath;
    }

    public List<SubTemplate> getSubList(){
        return subList;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSubList(List<SubTemplate> subList) {
        this.subList = subList;
    }

    /**
     * Returns the last sub-template, or null when the list is null or empty; leftMarginData does
     * the same with the first element, so a one-item list yields the same element from both.
     */
    public SubTemplate rightMarginData(){
        if (subList != null&&subList.size()>0){
            return subList.get(subList.size()-1);
        }
        return null;
    }
    public SubTemplate leftMarginData(){
        if (subList != null&&subList.size()>0){
            return subList.get(0);
        }
        return null;
    }
}
