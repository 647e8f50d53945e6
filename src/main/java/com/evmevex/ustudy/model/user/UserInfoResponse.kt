/*
 * Holds a user-info reply: an integer code plus a nested UserVO with profile, school, class,
 * identity-check and edit-permission fields, all read-only.
 */
package com.evmevex.ustudy.model.user

class UserInfoResponse(val code: Int, val user: UserVO) {

    /**
     * The constructor takes all seventeen values with no defaults, and each one has a non-null
     * type.
     */
    class UserVO(
            val name: String,
            val nickName: String,
            val tel: String,
            val schoolId: String,
            val schoolName: String,
            val classId: String,
            val grade: String,
            val cityName: String,
            val userType: Int,
            val idNum: String,
            val stuStatus: String,
            val userNameCanModify: Boolean,
            val schooleCanModify: Boolean,
            val gradeCanModify: Boolean,
            val inumChecked: Int,
            val stuChecked: Int,
            val headIcon: String
    ) {

    }
}
