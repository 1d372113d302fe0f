package stubserver;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The stand-in's account security, kept beside each account: the mobile security code (its TOTP
 * key "swToken", secret and password), the authenticator app bound as a second login factor, the
 * identity document on file, and securities clients opened at the broker's counter that have not
 * used the app yet (not activated, or with no phone bound).
 */
public final class Security {

    static final int NO_PHONE_BOUND = 300122;
    static final int NEEDS_SECOND_FACTOR = 300125;
    static final int NOT_ACTIVATED = 300706;
    static final int BAD_IDENTITY = 300108;
    static final int BAD_AUTOGRAPH = 300109;
    private static final String[] SURNAMES = {"CHAN", "WONG", "LEE", "CHEUNG", "LAU"};
    private static final String[] GIVEN_NAMES = {"TAI MAN", "SIU MING", "KA YAN", "WING HO"};
    /** The identity document the stand-in keeps: a Hong Kong identity card (IdentifyTypeResponse's type 2). */
    static final int HK_ID_CARD = 2;

    private static final String U = "/user-server/api/";
    private static final GoogleAuthenticator TOTP = new GoogleAuthenticator();
    private static final Random RANDOM = new SecureRandom();
    private static final Map<Accounts.Account, State> STATES = new WeakHashMap<>();

    private Security() {
    }

    private static final class State {
        String swToken, swTokenSecret, swPassword, randomCode;
        /** The authenticator key generated for binding, and the one bound (a second login factor). */
        String pendingKey, boundKey;
        String identifyId;
        /** The holder's name as on the identity document: what the user signs with. */
        String autograph;
        /** Opened at the counter and not yet activated in the app. */
        boolean counter;
        /** Opened at the counter: its fund account trades with the fund password, not two-factor. */
        boolean fundPasswordOnly;
    }

    private static State of(Accounts.Account a) {
        return STATES.computeIfAbsent(a, x -> {
            State s = new State();
            s.identifyId = String.format("A%07d", x.uuid % 10_000_000);
            s.autograph = SURNAMES[(int) (x.uuid % SURNAMES.length)] + " " + GIVEN_NAMES[(int) (x.uuid / SURNAMES.length % GIVEN_NAMES.length)];
            return s;
        });
    }

    /** The client's security-code key once it is set, for the login answer's client list. */
    static String swToken(Accounts.Account a) {
        return of(a).swToken;
    }

    /** Whether the fund account is authorised for two-factor trading (counter-opened ones use their fund password). */
    static boolean authStatus(Accounts.Account a) {
        return !of(a).fundPasswordOnly;
    }

    /** What UserInfoResponse reads of the security code, of the name on file, and the auth mode ("client": the fund account of a counter-opened client, logged in by its fund password). */
    static Map<String, Object> userFields(Accounts.Account a) {
        return m("swToken", of(a).swToken, "swTokenSecret", of(a).swTokenSecret, "userAutograph", of(a).autograph,
                "authMode", of(a).fundPasswordOnly ? "client" : null);
    }

    /**
     * For a phone login whose password was right: null when no second factor is due or the one
     * sent (otpType 1 SMS, 2 e-mail, 3 authenticator code or security-code password) checks out;
     * otherwise the answer asking for it (code 300125 with the login data and the factors offered).
     */
    static Object secondFactor(StubServer.Req r, Accounts.Account a) {
        State s = of(a);
        if (s.boundKey == null) {
            return null;
        }
        String otp = r.s("otpCode", "");
        switch (r.s("otpType", "")) {
            case "1":
                Accounts.checkCaptcha(Accounts.key(a.areaCode, a.phone), otp);
                return null;
            case "2":
                Accounts.checkCaptcha(a.email, otp);
                return null;
            case "3":
                if (totp(s.boundKey, otp) || otp.equals(s.swPassword)) {
                    return null;
                }
                throw new StubServer.Fail(Accounts.BAD_CAPTCHA, "wrong code");
            default:
                Map<String, Object> login = Accounts.loginJson(a, null);
                login.put("needOtpAuth", true);
                List<String> types = new ArrayList<>(s.swPassword == null ? List.of("TOKEN", "SMS") : List.of("TOKEN", "TOKEN_PWD", "SMS"));
                if (a.email != null) {
                    types.add("EMAIL");
                }
                login.put("otpTypes", types);
                return new StubServer.Raw(m("code", NEEDS_SECOND_FACTOR, "msg", "a second factor is needed", "data", login));
        }
    }

    private static boolean totp(String key, String code) {
        try {
            return key != null && TOTP.authorize(key, Integer.parseInt(code));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The account of a fund account number, or the logged-in one when none is named. */
    private static Accounts.Account account(StubServer.Req r) {
        String account = r.s("account");
        return account == null || account.isEmpty() ? Accounts.of(r) : Accounts.byFundAccount(account);
    }

    private static void sendCode(String to) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        Accounts.CAPTCHAS.put(to, code);
        System.out.println("stub server: verification code for " + to + " is " + code);
    }

    /**
     * A securities client opened at the broker's counter who has not used the app: phone null for
     * a client with no phone bound (its fund-account login asks to bind one), else a phone whose
     * SMS login asks to activate with the identity document. Returns the fund account number.
     */
    public static String openAtCounter(String areaCode, String phone, String tradePassword) {
        synchronized (StubServer.ROUTES) {
            Accounts.Account a = new Accounts.Account(areaCode, phone, null);
            a.tradePassword = tradePassword;
            of(a).counter = phone != null;
            of(a).fundPasswordOnly = true;
            Accounts.BY_PHONE.put(phone == null ? "counter:" + a.clientId() : Accounts.key(areaCode, phone), a);
            return a.clientId();
        }
    }

    /** The identity document number on file for a fund account. */
    public static String identifyId(String fundAccount) {
        synchronized (StubServer.ROUTES) {
            return of(Accounts.byFundAccount(fundAccount)).identifyId;
        }
    }

    /** Routes that answer differently while an account is not activated, then go on as before. */
    private static void guard(String path, StubServer.Route check) {
        StubServer.Route next = StubServer.ROUTES.get(path);
        on(path, r -> {
            Object answer = check.handle(r);
            return answer != null ? answer : next.handle(r);
        });
    }

    static void routes() {
        // SMS login or sign-up with the phone of a client not yet activated: activate, or register anew.
        StubServer.Route notActivated = r -> {
            Accounts.Account a = Accounts.byPhone(r.s("areaCode"), r.s("phoneNumber"));
            if (a == null || !of(a).counter) {
                return null;
            }
            if (r.s("captcha") == null || !r.s("captcha").equals(Accounts.CAPTCHAS.get(Accounts.key(a.areaCode, a.phone)))) {
                throw new StubServer.Fail(Accounts.BAD_CAPTCHA, "wrong verification code");
            }
            if (!"true".equals(r.s("forceRegister"))) {
                throw new StubServer.Fail(NOT_ACTIVATED, "this phone belongs to a securities account not yet activated in the app");
            }
            // Registering anew leaves the counter's client without this phone.
            Accounts.BY_PHONE.remove(Accounts.key(a.areaCode, a.phone));
            Accounts.BY_PHONE.put("counter:" + a.clientId(), a);
            a.phone = null;
            return null;
        };
        // A signature (the IPO statements) is the holder's name on file.
        guard(U + "post-signture/v1", r -> {
            if (!of(Accounts.of(r)).autograph.equalsIgnoreCase(r.s("autograph", "").trim())) {
                throw new StubServer.Fail(BAD_AUTOGRAPH, "the signature does not match the name on file");
            }
            return null;
        });
        guard(U + "captcha-register-login-aggregation/v1", notActivated);
        guard(U + "phone-captcha-login-aggregation/v1", notActivated);
        on(U + "phone-captcha-activate-login-aggregation/v1", r -> {
            Accounts.Account a = Accounts.byPhone(r.s("areaCode"), r.s("phoneNumber"));
            if (a == null) {
                throw new StubServer.Fail(Accounts.NO_SUCH_USER, "this phone number is not registered");
            }
            if (!of(a).identifyId.equalsIgnoreCase(r.s("identifyCode", ""))) {
                throw new StubServer.Fail(BAD_IDENTITY, "the identity document number does not match");
            }
            Accounts.checkCaptcha(Accounts.key(a.areaCode, a.phone), r.s("captcha"));
            of(a).counter = false;
            return Accounts.loginJson(a, Accounts.session(a));
        });
        // Fund-account login of a client with no phone: bind one first (LoginBindPhoneActivity).
        guard(U + "fund-account-login2/v1", r -> {
            Accounts.Account a = Accounts.byFundAccount(r.s("fundAccount"));
            if (a.phone == null && a.tradePassword != null && a.tradePassword.equals(r.s("password"))) {
                throw new StubServer.Fail(NO_PHONE_BOUND, "bind a phone number to this securities account first");
            }
            return null;
        });
        on(U + "bind-login-counter/v1", r -> {
            Accounts.Account a = Accounts.byFundAccount(r.s("account"));
            String to = Accounts.key(r.s("areaCode"), r.s("phoneNumber"));
            Accounts.checkCaptcha(to, r.s("captcha"));
            if (Accounts.BY_PHONE.containsKey(to)) {
                throw new StubServer.Fail(Accounts.USER_EXISTS, "this phone number is already registered");
            }
            Accounts.BY_PHONE.remove("counter:" + a.clientId());
            a.areaCode = r.s("areaCode", "86");
            a.phone = r.s("phoneNumber");
            Accounts.BY_PHONE.put(to, a);
            a.tradeLogin = true;
            return Accounts.loginJson(a, Accounts.session(a));
        });

        // The mobile security code: an SMS code to the client's phone, then its key for the password chosen.
        on(U + "request-flow-security-code-captcha/v1", r -> {
            Accounts.Account a = account(r);
            of(a).randomCode = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
            sendCode(Accounts.key(a.areaCode, a.phone));
            String masked = a.phone.length() > 4 ? "****" + a.phone.substring(a.phone.length() - 4) : a.phone;
            return m("otpRandomCode", of(a).randomCode, "otpType", "S", "otpDestination", "+" + a.areaCode + " " + masked);
        });
        on(U + "request-flow-security-code-key/v1", r -> {
            Accounts.Account a = account(r);
            State s = of(a);
            if (s.randomCode == null || !s.randomCode.equals(r.s("randomCode"))) {
                throw new StubServer.Fail(Accounts.BAD_CAPTCHA, "request a new verification code");
            }
            Accounts.checkCaptcha(Accounts.key(a.areaCode, a.phone), r.s("captcha"));
            s.randomCode = null;
            s.swToken = TOTP.createCredentials().getKey();
            s.swTokenSecret = Long.toHexString(RANDOM.nextLong());
            s.swPassword = r.s("password");
            return m("swToken", s.swToken, "swTokenSecret", s.swTokenSecret);
        });
        on(U + "request-modify-security-code-password/v1", r -> {
            State s = of(Accounts.of(r));
            if (s.swPassword == null || !s.swPassword.equals(r.s("oldPassword"))) {
                throw new StubServer.Fail(Accounts.BAD_PASSWORD, "wrong security code password");
            }
            s.swPassword = r.s("newPassword");
            s.swTokenSecret = Long.toHexString(RANDOM.nextLong());
            return m("swToken", s.swToken, "swTokenSecret", s.swTokenSecret);
        });
        on(U + "request-close-flow-security-code/v1", r -> {
            State s = of(Accounts.of(r));
            s.swToken = s.swTokenSecret = s.swPassword = null;
            return null;
        });

        // The authenticator app: a key to add to it, bound by the code it shows (with the old token on,
        // the security code's key stands for it); unbound by its code (type 1) or an SMS code (type 2).
        on(U + "generate-token-secret/v1", r -> of(Accounts.of(r)).pendingKey = TOTP.createCredentials().getKey());
        on(U + "bind-token-app/v1", r -> {
            State s = of(Accounts.of(r));
            String key = s.pendingKey != null ? s.pendingKey : s.swToken;
            if (!totp(key, r.s("code", ""))) {
                throw new StubServer.Fail(Accounts.BAD_CAPTCHA, "wrong code");
            }
            s.boundKey = key;
            s.pendingKey = null;
            return null;
        });
        on(U + "unbind-token-app/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            State s = of(a);
            if ("2".equals(r.s("type"))) {
                Accounts.checkCaptcha(Accounts.key(a.areaCode, a.phone), r.s("code"));
            } else if (!totp(s.boundKey, r.s("code", ""))) {
                throw new StubServer.Fail(Accounts.BAD_CAPTCHA, "wrong code");
            }
            s.boundKey = null;
            return null;
        });

        // The identity document on file, asked before a trade password is set or reset.
        on(U + "get-identify-type/v1", r -> {
            Accounts.of(r);
            return m("identifyType", HK_ID_CARD);
        });
        on(U + "verify-identify-id/v1", r -> {
            if (!of(Accounts.of(r)).identifyId.equalsIgnoreCase(r.s("identifyId", ""))) {
                throw new StubServer.Fail(BAD_IDENTITY, "the identity document number does not match");
            }
            return null;
        });
    }
}
