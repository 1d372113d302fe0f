package app.biometric;

/** Who the biometric login is for: the user's avatar and nickname, shown on the login screen. */
public class LoginProfile {

    private final String avatar;
    private final String nickname;

    public LoginProfile(String avatar, String nickname) {
        this.avatar = avatar;
        this.nickname = nickname;
    }

    /** The name the login screen greets: the nickname. */
    public String getHint() {
        return nickname;
    }
}
