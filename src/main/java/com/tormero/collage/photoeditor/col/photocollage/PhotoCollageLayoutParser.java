package com.tormero.collage.photoeditor.col.photocollage;

public class PhotoCollageLayoutParser {
    /**
     * A new layout replaying the cuts, order, padding and corner radius held in info.
     */
    public static PhotoCollageLayout parse(PhotoCollageLayout.Info info) {
        PhotoCollageLayout layout = new PhotoCollageLayout() {
            @Override
            public void applyLayout() {
                // the cuts come from info, set below
            }
        };
        layout.setInfo(info);
        return layout;
    }
}
