package evmevo.bianque.model;

/**
 * One description image: server Id (0 for a new local one), the shown path and the full-size path.
 */
public class PhotoModel {

    private int Id;
    private String ImgPath;
    private String OriginalImgPath;

    public int getId() {
        return Id;
    }

    public String getImgPath() {
        return ImgPath;
    }

    public void setImgPath(String imgPath) {
        ImgPath = imgPath;
    }

    public String getOriginalImgPath() {
        return OriginalImgPath;
    }

    public void setOriginalImgPath(String originalImgPath) {
        OriginalImgPath = originalImgPath;
    }
}
