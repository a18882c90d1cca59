/*
 * Bean holding an image address, a brief text and a src string, with a data field that nests
 * another Media of the same type.
 */
package lorvivan.model;

public class Media {

    private String image_address, brief, src;

    private Media data;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Media getData() {
        return data;
    }

    public void setData(Media data) {
        this.data = data;
    }

    public String getImage_address() {
        return image_address;
    }

    public void setImage_address(String image_address) {
        this.image_address = image_address;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
