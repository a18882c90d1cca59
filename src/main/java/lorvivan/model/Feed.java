/*
 * Bean for a post and for the data around it. The data and post fields nest the same type, posts
 * holds an array of it, and all_posts holds a count. is_favorite and post_visit are plain ints,
 * and post_rate is a float. getShareText builds a plain-text message from the title and the brief.
 */
package lorvivan.model;

public class Feed {

    private String post_id, post_title, create_date, post_brief, post_image, post_body;

    private String[] post_tags, post_categories;

    private float post_rate;

    private Feed[] posts;

    private Feed data, post;

    /**
     * is_favorite is an int flag rather than a boolean, so callers compare it with a number.
     */
    private int is_favorite, all_posts, post_visit;

    public Feed getPost() {
        return post;
    }

    public void setPost(Feed post) {
        this.post = post;
    }

    public String getPost_body() {
        return post_body;
    }

    public void setPost_body(String post_body) {
        this.post_body = post_body;
    }

    public Feed getData() {
        return data;
    }

    public void setData(Feed data) {
        this.data = data;
    }

    public int getAll_posts() {
        return all_posts;
    }

    public void setAll_posts(int all_posts) {
        this.all_posts = all_posts;
    }

    public Feed[] getPosts() {
        return posts;
    }

    public void setPosts(Feed[] posts) {
        this.posts = posts;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getPost_brief() {
        return post_brief;
    }

    public void setPost_brief(String post_brief) {
        this.post_brief = post_brief;
    }

    public String[] getPost_categories() {
        return post_categories;
    }

    public void setPost_categories(String[] post_categories) {
        this.post_categories = post_categories;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_image() {
        return post_image;
    }

    public void setPost_image(String post_image) {
        this.post_image = post_image;
    }

    public float getPost_rate() {
        return post_rate;
    }

    public void setPost_rate(float post_rate) {
        this.post_rate = post_rate;
    }

    public String[] getPost_tags() {
        return post_tags;
    }

    public void setPost_tags(String[] post_tags) {
        this.post_tags = post_tags;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public int getPost_visit() {
        return post_visit;
    }

    public void setPost_visit(int post_visit) {
        this.post_visit = post_visit;
    }


    public String getShareText() {
        // The text runs title, blank line, brief, two blank lines, then a fixed closing line.
        // String concatenation prints a null title or brief as the word null, so title "T" with no
        // brief gives "T\n\nnull\n\n\n" followed by the closing line.
        return getPost_title() + "\n\n" + getPost_brief() + "\n\n\n" + "در برنامه بخوانید: https://app.example";
    }

}
