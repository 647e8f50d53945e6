package com.evmevex.ustudy.cache;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Accounts that logged in on this device, the latest first.
 */
public class LoginAccountList {
    private static final String SP_NAME = "LoginAccountList";
    private static final String KEY = "accounts";

    /**
     * first: the number shown, second: the password, third: the account typed to log in.
     */
    public static class MyPair {
        public String first;
        public String second;
        public String third;

        public MyPair(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public static boolean hasAccount() {
        return !readLoginAccountList().isEmpty();
    }

    public static ArrayList<MyPair> readLoginAccountList() {
        String json = SPUtils.getInstance(SP_NAME).getString(KEY, "");
        ArrayList<MyPair> list = null;
        if (json.length() > 0) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<MyPair>>() {
            }.getType());
        }
        return list == null ? new ArrayList<MyPair>() : list;
    }

    /**
     * Puts the account first, dropping an older entry of the same account.
     */
    public static void addNewAccount(String shown, String pwd, String account) {
        ArrayList<MyPair> list = readLoginAccountList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).third != null && list.get(i).third.equals(account)) {
                list.remove(i);
            }
        }
        list.add(0, new MyPair(shown, pwd, account));
        save(list);
    }

    /**
     * Removes the entry at position from the given list and stores what is left.
     */
    public static void removeAccount(ArrayList<MyPair> list, int position) {
        list.remove(position);
        save(list);
    }

    private static void save(ArrayList<MyPair> list) {
        SPUtils.getInstance(SP_NAME).put(KEY, new Gson().toJson(list));
    }
}
