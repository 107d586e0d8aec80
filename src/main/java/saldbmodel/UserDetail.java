/*
 * Holds the same eleven values as UserData, as public snake_case fields that Sugar stores as table
 * columns. SalUploadActivity reads uid and social_id from it for each post.
 */
package saldbmodel;

import com.orm.SugarRecord;

/** The signed-in community user, kept in the local database (Sugar) after login.php. */
public class UserDetail extends SugarRecord {
    public String uid;
    public String social_id;
    public String status;
    public String login_type;
    public String user_name;
    public String full_name;
    public String user_email;
    public String user_token;
    public String user_image;
    public String created_date;
    public String uploads;

    /**
     * Sugar builds the objects it reads back from the database through this empty constructor, so
     * it must stay.
     */
    public UserDetail() {
    }

    /**
     * Arguments are taken in the order of the fields; swapping two strings here compiles but
     * stores them in the wrong columns.
     */
    public UserDetail(String uid, String social_id, String status, String login_type, String user_name, String full_name,
                      String user_email, String user_token, String user_image, String created_date, String uploads) {
        this.uid = uid;
        this.social_id = social_id;
        this.status = status;
        this.login_type = login_type;
        this.user_name = user_name;
        this.full_name = full_name;
        this.user_email = user_email;
        this.user_token = user_token;
        this.user_image = user_image;
        this.created_date = created_date;
        this.uploads = uploads;
    }
}
