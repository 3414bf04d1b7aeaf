package com.tormero.collage.photoeditor.model;

import java.util.List;

/**
 * One downloaded sticker pack: its name (the pack's folder name) and the paths of its images.
 */
public class StickerData {
    String stickerName;
    List<String> stickerPathList;

    public StickerData(String stickerName, List<String> stickerPathList) {
        this.stickerName = stickerName;
        this.stickerPathList = stickerPathList;
    }

    public String getStickerName() {
        return stickerName;
    }

    public List<String> getStickerPathList() {
        return stickerPathList;
    }
}
