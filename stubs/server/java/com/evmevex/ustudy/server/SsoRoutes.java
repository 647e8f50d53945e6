// Stands in for the app's backend (its servers cannot be had here): part of the stub server on 127.0.0.1.
package com.evmevex.ustudy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.evmevex.ustudy.server.StubServer.fail;
import static com.evmevex.ustudy.server.StubServer.ok;
import static com.evmevex.ustudy.server.StubServer.relogin;
import static com.evmevex.ustudy.server.StubServer.reply;
import static com.evmevex.ustudy.server.Store.str;

/**
 * Stands in for the app's backend: the sign-on paths (LoginApi, UxueUserApi, UserApi,
 * RegisterApi): alive check, heartbeat, logins and tokens, accounts, schools, profile changes.
 */
final class SsoRoutes {
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store st = s.store;

        s.get("sso/yyxxsso/test/isAlive", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("result", st.maintenance ? "version is : 1.0 and under maintenance" : str(st.content, "aliveText"));
            return ok(d);
        });

        // UxueUserApi.heartbeat: UserInfoResponse(code, user)
        s.get("sso/yyxxsso/test/heartbeat", r -> {
            Store.Account a = r.user();
            return a == null ? relogin() : userVo(st, a);
        });

        // LoginApi.loginByAccountWithEncrypt: {idNum, password}, each DES-encrypted with "YOUR_KEY"
        s.post("sso/yyxxsso/sysUser/doLogin", r -> {
            String idNum = Store.decryptDES(r.param("idNum"), Store.KEY_LOGIN);
            String pwd = Store.decryptDES(r.param("password"), Store.KEY_LOGIN);
            if (idNum == null || pwd == null) return fail(40001, "参数错误");
            Store.Account a = st.byIdNum(idNum.trim());
            if (a == null) return fail(40010, "账号不存在");
            if (!a.password.equals(pwd)) return fail(40011, "账号或密码错误");
            return ok(st.userJson(a, st.login(a)));
        });

        // LoginApi.loginByPhone: form userName, password (DES "YOUR_KEY") -> LoginInfo
        s.post("sso/user/phoneLogin", r -> {
            String pwd = Store.decryptDES(r.param("password"), Store.KEY_LOGIN);
            Store.Account a = st.byTel(r.param("userName"));
            if (a == null) return fail(40010, "账号不存在");
            if (pwd == null || !a.password.equals(pwd)) return fail(40011, "账号或密码错误");
            return loginInfo(200, "成功", st.userJson(a, st.login(a)));
        });

        // LoginApi.getUserInfo (USER-ID header, token query) -> LoginByAccountResponse;
        // UxueUserApi.getUserInfoByLoginToken (Login-Token header) -> UserInfoResponse
        s.get("sso/yyxxsso/sysUser/getUserInfo", r -> {
            boolean byQuery = r.query.containsKey("token");
            String token = byQuery ? r.query.get("token") : r.header("Login-Token");
            Store.Account a = st.bySession(token);
            if (a == null) return relogin();
            String userId = r.header("USER-ID");
            if (byQuery && userId != null && !userId.equals(String.valueOf(a.id))) return relogin();
            return byQuery ? ok(st.userJson(a, token)) : userVo(st, a);
        });

        // LoginApi.replaceName (JSON {name}) and UserApi.changeName (query name)
        s.post("sso/yyxxsso/sysUser/updateUser", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            String name = r.param("name");
            if (name == null || name.trim().isEmpty()) return fail(40001, "姓名不能为空");
            a.name = name.trim();
            return ok(null);
        });

        // LoginApi.replaceClass: {id, grade, classId}
        s.post("sso/yyxxsso/sysUser/supplementGrade", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            if (r.intParam("id", a.id) != a.id) return fail(40003, "无权修改该用户");
            return setClasses(a, r.param("grade"), r.param("classId"));
        });

        // UxueUserApi.updateGrade: query grade, clazzId
        s.post("{city}/userInfo/updategrade2", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            return setClasses(a, r.param("grade"), r.param("clazzId"));
        });

        // RegisterApi.modifyPwd: {newPassword, oldPassword}, DES "YOUR_KEY"
        s.post("sso/yyxxsso/sysUser/changePassword", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            String oldPwd = Store.decryptDES(r.param("oldPassword"), Store.KEY_LOGIN);
            String newPwd = Store.decryptDES(r.param("newPassword"), Store.KEY_LOGIN);
            if (oldPwd == null || !oldPwd.equals(a.password)) return fail(40012, "原密码错误");
            if (newPwd == null || newPwd.length() < 6) return fail(40013, "新密码至少6位");
            a.password = newPwd;
            st.logout(a);
            return ok(null);
        });

        // UxueUserApi.unregister
        s.get("sso/yyxxsso/sysUser/logOff", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            a.loggedOff = true;
            st.logout(a);
            return ok(null);
        });

        s.get("sso/yyxxsso/baseInfo/getCustomerPhoneList", r -> {
            JsonObject d = new JsonObject();
            d.add("phoneList", st.array("customerPhones"));
            return ok(d);
        });

        // ---------------------------------------------------------------- places and schools

        s.get("sso/yyxxsso/yyxxArea/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.array("cities")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("areaId", c.get("areaId"));
                o.add("areaName", c.get("areaName"));
                o.add("city", c.get("city"));
                out.add(o);
            }
            return ok(out);
        });

        s.get("sso/yyxxsso/yyxxArea/getAreaList", r -> {
            int cityId = r.intParam("cityId", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : st.array("areas")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("cityId").getAsInt() != cityId) continue;
                JsonObject o = new JsonObject();
                o.add("areaId", a.get("areaId"));
                o.add("areaName", a.get("areaName"));
                out.add(o);
            }
            return ok(out);
        });

        // LoginApi.getSchoolList: {cityId, areaId when > 0}
        s.post("sso/yyxxsso/school/getSchoolList", r -> {
            int cityId = r.intParam("cityId", 0);
            int areaId = r.intParam("areaId", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : st.array("schools")) {
                JsonObject sc = e.getAsJsonObject();
                if (sc.get("cityId").getAsInt() != cityId) continue;
                if (areaId > 0 && sc.get("areaId").getAsInt() != areaId) continue;
                out.add(schoolJson(st, sc));
            }
            return ok(out);
        });

        // RegisterApi.getSchoolList: query cityId, the city code the app picked (025) -> SchoolResponse
        s.get("{city}/school/getCitySchool", r -> {
            String code = r.param("cityId");
            JsonObject city = code == null || code.isEmpty() ? null : st.cityByCode(code);
            JsonArray out = new JsonArray();
            for (JsonElement e : st.array("schools")) {
                JsonObject sc = e.getAsJsonObject();
                if (code != null && !code.isEmpty() && (city == null || sc.get("cityId").getAsInt() != city.get("areaId").getAsInt())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("schoolId", sc.get("id").getAsString());
                o.add("schoolName", sc.get("schoolName"));
                out.add(o);
            }
            JsonObject o = reply(200, "成功", null);
            o.add("schools", out);
            return o;
        });

        // ---------------------------------------------------------------- education cloud and Kunshan SSO

        // LoginApi.loginTy: form oauthCoke, the auth code that the education cloud's sign-in page handed the app
        s.post("sso/yyxxsso/ty/tyLogin", r -> {
            Store.Account a = st.by(x -> x.tyAuthCode, r.param("oauthCoke"));
            if (a == null) return fail(40010, "授权码无效");
            return ok(st.userJson(a, st.login(a)));
        });

        // LoginApi.createAccountForTy: {name, idNum, schoolId, schoolName, grade, classId, userType, personId, tel}
        s.post("sso/yyxxsso/ty/tyBInd", r -> {
            Store.Account a = st.by(x -> x.personId, r.param("personId"));
            if (a == null) return fail(40010, "账号不存在");
            String idNum = nz(r.param("idNum")).trim();
            String name = nz(r.param("name")).trim();
            if (idNum.isEmpty() || name.isEmpty()) return fail(40001, "姓名和身份证号不能为空");
            Store.Account taken = st.byIdNum(idNum);
            if (taken != null && taken != a) return fail(40014, "该身份证号已注册");
            a.idNum = idNum;
            a.name = name;
            a.userType = r.intParam("userType", a.userType);
            a.grade = nz(r.param("grade"));
            a.classId = nz(r.param("classId"));
            a.tel = or(r.param("tel"), a.tel);
            st.setSchool(a, r.intParam("schoolId", a.schoolId));
            a.moved = true;
            return ok(st.userJson(a, st.login(a)));
        });

        // KsLoginApi.getUserByToken: SOAP 1.1 GetUserNameByToken(TokenID), at the ks_sso_url setting
        s.post("SSOService.asmx", r -> {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(?:\\w+:)?TokenID[^>]*>([^<]*)<").matcher(r.bodyText());
            Store.Account a = st.by(x -> x.ksToken, m.find() ? m.group(1).trim() : null);
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><GetUserNameByTokenResponse xmlns=\"http://tempuri.org/\"><GetUserNameByTokenResult>"
                    + (a == null ? "" : a.ksName.replace("&", "&amp;").replace("<", "&lt;"))
                    + "</GetUserNameByTokenResult></GetUserNameByTokenResponse></soap:Body></soap:Envelope>";
        });

        // KsLoginApi.login: form userName, the Kunshan SSO name -> LoginInfo, whose city is the code the app selects
        s.post("{city}/kslogin/third/ksLogin", r -> {
            Store.Account a = st.by(x -> x.ksName, r.param("userName"));
            if (a == null) return fail(40010, "账号不存在");
            JsonObject u = st.userJson(a, st.login(a));
            u.addProperty("city", str(st.city(a.cityId), "code"));
            return loginInfo(200, "成功", u);
        });

        // ---------------------------------------------------------------- new accounts

        // LoginApi.createAccount: {name, idNum, schoolId, schoolName, grade, classId, userType, tel};
        // an account signed in that has not moved to the new system is moved, keeping its password
        s.post("sso/yyxxsso/sysUser/bind", r -> {
            String idNum = r.param("idNum");
            String name = r.param("name");
            if (idNum == null || idNum.trim().isEmpty() || name == null || name.trim().isEmpty()) {
                return fail(40001, "姓名和身份证号不能为空");
            }
            Store.Account self = r.user();
            Store.Account taken = st.byIdNum(idNum.trim());
            if (taken != null && taken != self) return fail(40014, "该身份证号已注册");
            Store.Account a = self != null && !self.moved ? self : new Store.Account();
            if (a != self) {
                a.id = st.newId();
                a.password = String.format("%06d", RANDOM.nextInt(1000000));
            }
            a.moved = true;
            a.idNum = idNum.trim();
            a.name = name.trim();
            a.userType = r.intParam("userType", 1);
            a.grade = nz(r.param("grade"));
            a.classId = nz(r.param("classId"));
            a.tel = nz(r.param("tel"));
            st.setSchool(a, r.intParam("schoolId", 0));
            st.accounts.put(a.id, a);
            JsonObject d = st.userJson(a, "");
            d.addProperty("password", a.password);
            return ok(d);
        });

        // RegisterApi.loadVerCode: a PNG with the code, its key in the UUID header
        s.get("{city}/user/imgVerificationCode", r -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            String uuid = UUID.randomUUID().toString();
            st.imageCodes.put(uuid, code);
            st.lastImageCode = code;
            StubServer.rawHeader(r.ex, "UUID", uuid);
            return png(code);
        });

        // RegisterApi.validate: form info (phone), type -> 200 free, 40076 taken
        s.post("{city}/user/validate", r -> {
            String phone = r.param("info");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(10006, "手机号码不正确");
            return st.byTel(phone) == null ? ok(null) : fail(40076, "该手机号已注册");
        });

        // RegisterApi.getMsgCode: form phone, type, imgCodeVal, imgCodeUuid
        s.post("{city}/smsValidateCode/send", r -> {
            String phone = r.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(10006, "手机号码不正确");
            String img = st.imageCodes.remove(nz(r.param("imgCodeUuid")));
            if (img == null || !img.equalsIgnoreCase(nz(r.param("imgCodeVal")))) return fail(40061, "图形验证码错误");
            return sendSms(st, phone, r.intParam("type", 0));
        });

        // LoginApi.getVerCodeForTy: form phone, type
        s.post("sso/smsValidateCode/tyWebSend", r -> {
            String phone = r.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(10006, "手机号码不正确");
            return sendSms(st, phone, r.intParam("type", 0));
        });

        // RegisterApi.checkMsgCode: form phone, type, smsCode
        s.post("{city}/smsValidateCode/validate", r -> {
            String code = st.smsCodes.get(r.param("phone") + "/" + r.intParam("type", 0));
            return code != null && code.equals(r.param("smsCode")) ? ok(null) : fail(40062, "短信验证码错误");
        });

        // Register2Activity: {phone, password (DES "DESKEY00"), city, grade, userType, name, stuStatus, schoolId, school, clazz}
        s.post("{city}/user/newRegister", r -> {
            String phone = r.param("phone");
            if (phone == null || st.byTel(phone) != null) return fail(40076, "该手机号已注册");
            String pwd = Store.decryptDES(r.param("password"), Store.KEY_REGISTER);
            if (pwd == null) return fail(40001, "参数错误");
            Store.Account a = new Store.Account();
            a.id = st.newId();
            a.tel = phone;
            a.idNum = phone;
            a.password = pwd;
            a.name = nz(r.param("name"));
            a.userType = r.intParam("userType", 1);
            a.grade = nz(r.param("grade"));
            a.classId = nz(r.param("clazz"));
            a.stuStatus = nz(r.param("stuStatus"));
            st.setSchool(a, r.intParam("schoolId", 0));
            st.accounts.put(a.id, a);
            return ok(null);
        });

        // UserApi.resetPwd: query newPwd (DES "CHANGEME"), phoneNum, smsCode
        s.post("sso/user/changePasswordByPhone", r -> {
            String phone = r.param("phoneNum");
            String code = st.smsCodes.get(phone + "/3");
            if (code == null || !code.equals(r.param("smsCode"))) return fail(40062, "短信验证码错误");
            Store.Account a = st.byTel(phone);
            if (a == null) return fail(40010, "该手机号未注册");
            String pwd = Store.decryptDES(r.param("newPwd"), Store.KEY_RESET);
            if (pwd == null) return fail(40001, "参数错误");
            a.password = pwd;
            st.logout(a);
            return ok(null);
        });

        // ---------------------------------------------------------------- profile (UserApi)

        s.get("{city}/user/changePhone", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            String phone = r.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(10006, "手机号码不正确");
            if (st.byTel(phone) != null) return fail(40076, "该手机号已注册");
            a.tel = phone;
            return ok(null);
        });

        s.post("{city}/user/changeSchool", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int id = r.intParam("schoolId", 0);
            if (st.school(id) == null) return fail(40004, "学校不存在");
            st.setSchool(a, id);
            return ok(null);
        });

        s.get("{city}/user/getUserUpdateRestrict", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            return loginInfo(200, "成功", st.userJson(a, r.token()));
        });

        // UserApi.completeInfo: nickName, userType, phone, grade, clazz
        s.get("{city}/user/completeUserInfo", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            a.nickName = or(r.param("nickName"), a.nickName);
            a.userType = r.intParam("userType", a.userType);
            a.tel = or(r.param("phone"), a.tel);
            a.grade = or(r.param("grade"), a.grade);
            a.classId = or(r.param("clazz"), a.classId);
            a.moved = true;
            return ok(null);
        });

        // UserApi.completeInfo2 / updateIdNumber / updateStudyNumber, and completeUserInfo (sso)
        StubServer.Handler complete = r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            String idNum = r.param("idNum");
            if (idNum != null) {
                Store.Account other = st.byIdNum(idNum);
                if (other != null && other != a) return fail(40014, "该身份证号已注册");
                a.idNum = idNum;
            }
            a.name = or(r.param("name"), a.name);
            a.stuStatus = or(r.param("stuStatus"), a.stuStatus);
            a.grade = or(r.param("grade"), a.grade);
            a.classId = or(r.param("clazz"), a.classId);
            if (r.param("schoolId") != null) st.setSchool(a, r.intParam("schoolId", a.schoolId));
            return ok(null);
        };
        s.get("{city}/user/newCompleteUserInfo", complete);
        s.get("sso/user/newCompleteUserInfo", complete);

        // UserApi.uploadAvatar: multipart userId + uploadfile; the picture is kept and served
        s.post("sso/yyxxsso/sysUser/uploadAvatar", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            byte[] picture = filePart(r);
            if (picture == null || picture.length == 0) return fail(40001, "没有图片");
            st.avatars.put(a.id, picture);
            a.headIcon = r.url("avatar/" + a.id + "/" + System.currentTimeMillis());
            JsonObject d = new JsonObject();
            d.addProperty("path", a.headIcon);
            JsonObject o = ok(d);
            o.addProperty("path", a.headIcon);
            return o;
        });

        s.get("avatar/{id}/{version}", r -> {
            byte[] picture = st.avatars.get(Integer.parseInt(r.var("id")));
            return picture != null ? picture : fail(40004, "没有头像");
        });

        // ---------------------------------------------------------------- UxueUserApi, per city

        s.get("{city}/userInfo/getInfo", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            JsonObject u = new JsonObject();
            u.addProperty("nickName", a.nickName != null ? a.nickName : a.name);
            u.addProperty("headIcon", a.headIcon);
            u.addProperty("studentNum", a.stuStatus);
            u.addProperty("schoolName", a.schoolName);
            u.addProperty("signNum", st.signs.getOrDefault(a.id, new java.util.ArrayList<>()).size());
            u.addProperty("signed", st.signs.getOrDefault(a.id, new java.util.ArrayList<>()).contains(today()));
            u.addProperty("wordNum", st.results(a.id).size());
            u.addProperty("currentWordsNumber", String.valueOf(wordsPractised(st, a.id, true)));
            u.addProperty("totalWordsNumber", String.valueOf(wordsPractised(st, a.id, false)));
            JsonObject o = reply(200, "成功", null);
            o.add("userInfo", u);
            o.addProperty("unread", 0);
            return o;
        });

        s.post("{city}/userInfo/sign", r -> {
            Store.Account a = r.user();
            if (a == null || r.intParam("userId", a.id) != a.id) return relogin();
            java.util.List<String> days = st.signs.computeIfAbsent(a.id, k -> new java.util.ArrayList<>());
            if (days.contains(today())) return fail(40020, "今天已经签到过了");
            days.add(today());
            return ok(null);
        });

        s.get("{city}/app/sys/notice", r -> ok(st.content.getAsJsonObject("notice")));

        // UxueUserApi.getStudyTime: minutes counted from the results the user handed in
        s.get("{city}/interface/UseTime/getUseTime", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int today = 0, total = 0;
            for (Store.Result res : st.results(a.id)) {
                int minutes = Math.max(1, res.detail == null ? 1 : res.detail.size());
                total += minutes;
                if (new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(res.time)).equals(today())) {
                    today += minutes;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("todayHour", today / 60);
            d.addProperty("todayMinute", today % 60);
            d.addProperty("totalHour", total / 60);
            d.addProperty("totalMinuteAll", total);
            return ok(d);
        });
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject setClasses(Store.Account a, String grade, String classId) {
        if (grade == null || grade.isEmpty() || classId == null || classId.isEmpty()) return fail(40001, "请选择年级和班级");
        if (grade.split(",").length != classId.split(",").length) return fail(40001, "年级和班级数目不一致");
        a.grade = grade;
        a.classId = classId;
        return ok(null);
    }

    /** UserInfoResponse(code, user: UserVO). */
    private static JsonObject userVo(Store st, Store.Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("name", a.name);
        u.addProperty("nickName", a.nickName != null ? a.nickName : a.name);
        u.addProperty("tel", a.tel);
        u.addProperty("schoolId", String.valueOf(a.schoolId));
        u.addProperty("schoolName", a.schoolName);
        u.addProperty("classId", a.classId);
        u.addProperty("grade", a.grade);
        u.addProperty("cityName", a.cityName);
        u.addProperty("userType", a.userType);
        u.addProperty("idNum", a.idNum);
        u.addProperty("stuStatus", a.stuStatus);
        u.addProperty("userNameCanModify", true);
        u.addProperty("schooleCanModify", true);
        u.addProperty("gradeCanModify", true);
        u.addProperty("inumChecked", a.idNum == null || a.idNum.isEmpty() ? 0 : 1);
        u.addProperty("stuChecked", a.stuStatus == null || a.stuStatus.isEmpty() ? 0 : 1);
        u.addProperty("headIcon", a.headIcon);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("user", u);
        return o;
    }

    /** LoginInfo: code, msg, user. */
    private static JsonObject loginInfo(int code, String msg, JsonObject user) {
        JsonObject o = reply(code, msg, null);
        o.add("user", user);
        return o;
    }

    private static JsonObject schoolJson(Store st, JsonObject sc) {
        JsonObject o = new JsonObject();
        o.add("id", sc.get("id"));
        o.add("schoolName", sc.get("schoolName"));
        o.add("period", sc.get("period"));
        o.add("cityId", sc.get("cityId"));
        o.add("areaId", sc.get("areaId"));
        JsonObject c = st.city(sc.get("cityId").getAsInt());
        o.addProperty("cityName", str(c, "city"));
        for (JsonElement e : st.array("areas")) {
            if (e.getAsJsonObject().get("areaId").equals(sc.get("areaId"))) {
                o.add("areaName", e.getAsJsonObject().get("areaName"));
            }
        }
        return o;
    }

    /** No SMS gateway here: the code is kept and printed on the server's console. */
    private static JsonObject sendSms(Store st, String phone, int type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.smsCodes.put(phone + "/" + type, code);
        System.out.println("stub server: SMS code for " + phone + " (type " + type + "): " + code);
        return ok(null);
    }

    private static byte[] png(String text) throws java.io.IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The bytes of the first part of a multipart body that carries a file name. */
    private static byte[] filePart(StubServer.Req r) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) return null;
            String head = new String(body, at, headEnd - at, java.nio.charset.StandardCharsets.UTF_8);
            if (head.contains("filename=")) {
                return java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String or(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    /**
     * The vocabulary of PersonCenterInfo: the distinct words (Chinese characters and words, English
     * words) in the results the user handed in, of the current book (the one practised last) or of all books.
     */
    static int wordsPractised(Store st, int userId, boolean currentBook) {
        java.util.List<Store.Result> results = st.results(userId);
        int current = results.isEmpty() ? 0 : results.get(results.size() - 1).bookId;
        java.util.Set<String> words = new java.util.HashSet<>();
        for (Store.Result res : results) {
            boolean cn = Store.num(st.book(res.bookId), "type", 0) == 2;
            boolean ofWords = cn ? res.type != ChineseRoutes.QUESTION : res.type == EnglishRoutes.WORD || res.type == EnglishRoutes.SPELL;
            if (!ofWords || currentBook && res.bookId != current) continue;
            for (JsonElement e : res.detail) {
                if (e.getAsJsonObject().has("id")) words.add(res.bookId + "/" + e.getAsJsonObject().get("id").getAsInt());
            }
        }
        return words.size();
    }
}
