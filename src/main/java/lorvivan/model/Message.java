package lorvivan.model;

/**
 * Inbox message. data wraps the response and messages holds the list.
 */
public class Message {

    private String message_id, title, text, create_date;

    /**
     * 0 while unread; the home badge counts these.
     */
    private int is_read;

    private Message[] messages;

    private Message data;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public Message[] getMessages() {
        return messages;
    }

    public void setMessages(Message[] messages) {
        this.messages = messages;
    }

    public Message getData() {
        return data;
    }

    public void setData(Message data) {
        this.data = data;
    }

    /**
     * A read welcome message with the given text and no date, shown at the end of the inbox.
     */
    public static Message sample(String text) {
        Message message = new Message();
        message.setTitle("خوش آمدید");
        message.setText(text);
        message.setIs_read(1);
        return message;
    }
}
