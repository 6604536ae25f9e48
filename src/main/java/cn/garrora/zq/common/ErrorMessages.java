/*
 * Turns a numeric server result code into a Chinese message for the user. All codes go through one
 * switch, and any code without a case keeps the default network-failure text.
 */
package cn.garrora.zq.common;

public class ErrorMessages {

	public static String getErrorMessage(int errorCode) {
		// This is the default for unlisted codes: -21, 1 and 200, for example, all return this
		// connection message.
		String message = "连接未成功，请检查网络";

		switch (errorCode) {
		// 0 falls through to -5, so both give the same text.
		case 0:
		case -5:
			message = "操作失败";
			break;
		// 验证失败
		case -1:
			message = "验证失败";
			break;
		// 用户已存在
		case -6:
			message = "用户已存在";
			break;
		// 密码不正确
		case -7:
			message = "密码不正确";
			break;
		// 短信条数超过限制
		case -8:
			message = "短信条数超过限制";
			break;
		// 短信发送失败
		case -9:
			message = "短信发送失败";
			break;
		// 众圈币不足
		case -4:
			message = "众圈币不足";
			break;
		// 参数验证失败
		case -2:
			message = "参数验证失败";
			break;
		// 用户不存在
		case -3:
			message = "用户不存在";
			break;
		// 众圈号已经存在
		case -10:
			message = "众圈号已经存在";
			break;
		// 众圈号已经修改
		case -11:
			// This message begins with a space, unlike the others.
			message = " 众圈号已修改过";
			break;
		// 众圈币更新失败
		case -12:
			message = "众圈币更新失败";
			break;
		// 验证码无效
		case -13:
			message = "验证码无效";
			break;
		// 数据已存在
		case -14:
			message = "数据已存在";
			break;
		// 账号或密码错误
		case -15:
			message = "用户帐号或密码错误";
			break;
		// 该记录不存在或没有权限
		case -16:
			message = "该记录不存在或没有权限";
			break;
		// 已提交验证
		case -17:
			message = "已提交验证";
			break;
		// 该手机号已被限制注册
		case -18:
			message = "该手机号已被限制注册";
			break;
		// 该账号已被限制登录
		case -19:
			message = "该帐号已被限制登录";
			break;
		// 该用户已被冻结
		case -20:
			message = "该用户已被冻结";
			break;
		// 已经点赞过
		case -22:
			message = "您已经点赞过";
			break;
		// 该记录不存在
		case -23:
			message = "记录不存在";
			break;
		// 您创建的公开群已达到上限
		case -24:
			message = "您创建的公开群已达到上限";
			break;
		// 您创建的私密群已达到上限
		case -25:
			message = "您创建的私密群已达到上限";
			break;
		// 重复签到
		case -26:
			message = "重复签到";
			break;
		// 重复分享
		case -27:
			message = "重复分享";
			break;
		// 数据格式不对
		case -28:
			message = "数据格式不对";
			break;

		// 500 is the only positive code with its own text.
		case 500:
			message = "系统错误";
			break;
		}
		return message;
	}
}
