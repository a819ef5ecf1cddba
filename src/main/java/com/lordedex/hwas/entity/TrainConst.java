/*
 * Holds shared constants for the training module: string action codes for room and training
 * events, and int codes for user, state and type filters. It has no instance state or methods, so
 * it is used only through its static fields.
 */
package com.lordedex.hwas.entity;

/**
 * Only static final fields, so each value is fixed at compile time and inlined where it is used.
 */
public class TrainConst {
		public static final String ACTION_ROOM_TEACH = "room_teach";
		public static final String ACTION_ROOM_LEARN = "room_learn";
		public static final String ACTION_ROOM_CHAT = "room_chat";
		public static final String ACTION_ROOM_LOOK = "room_look";
		
		public static final String ACTION_TRAIN_STUDENT = "train_student";
		public static final String ACTION_TRAIN_COMMENT_STUDENT = "train_comment_student";
		public static final String ACTION_TRAIN_COMMENT_TEACHER = "train_comment_teacher";
		/**
		 * Match on the string value, not the constant's name: this one is "train_submit", and the
		 * next one is "train_correct".
		 */
		public static final String ACTION_TRAIN_SUBMIT_WORK = "train_submit";	// 用户提交作业
		public static final String ACTION_TRAIN_CORRECT_WORK = "train_correct";	// 批改作业
		public static final String ACTION_TRAIN_SIGNIN = "train_signin";	// 课程签到
		public static final String ACTION_TRAIN_LOOK = "train_look";
		public static final String ACTION_TRAIN_LEARN = "train_learn";
		public static final String ACTION_TRAIN_PAY = "train_pay";
		public static final String ACTION_TRAIN_REWARD = "train_reward";
		
		// 用户筛选条件：
		public static final int USER_FILTER_ALL = 0;
		/**
		 * The filter groups reuse the same numbers, with 0 for ALL in each group, so an int filter
		 * only makes sense once its group is known.
		 */
		public static final int USER_FILTER_STUDENT = 1;
		public static final int USER_FILTER_TEACHER = 2;
		
		// 状态筛选条件：
		public static final int STATE_FILTER_ALL = 0;
		/**
		 * State filter codes jump from 0 to 2, and HISTORY uses 99, so parsing code must accept
		 * exactly these values and not a contiguous range.
		 */
		public static final int STATE_FILTER_PUBLISH = 2; // 显示所有已发布的课程
		public static final int STATE_FILTER_STUDENT = 3; // 显示所有我的
		public static final int STATE_FILTER_LEARNING = 4; // 显示我学习中的课程
		public static final int STATE_FILTER_ENDED = 5; // 显示我结束的课程 - 归档时使用
		public static final int STATE_FILTER_HISTORY = 99; // 显示所有非已发布的课程，即包括归档和结束。
		
		// 类型筛选条件：
		public static final int TYPE_FILTER_ALL = 0;
		/**
		 * Type filter codes are 0, 6 and 7, kept apart from the state filter codes 4 and 5.
		 */
		public static final int TYPE_FILTER_NOT7 = 6;
		public static final int TYPE_FILTER_ONLY7 = 7;

}
