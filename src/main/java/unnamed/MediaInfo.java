/*
 * Plain mutable holder for a media item's name, URL and description, read and written through
 * getters and setters that do no checking.
 */
package unnamed;

public class MediaInfo {

    /**
     * Package-private, so code in this package can also read or set these fields directly.
     */
    String name, url, description;


    /**
     * Empty constructor.
     */
    public MediaInfo() {
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }

}
