package teldemex.app.background.url;

public class MyUrl {
    //公司域名
    public static final String domain = "https://www.app-service.example/";
    public static final String domainTest = "https://admin.app-service.example/";
    public static final String domainImg = "http://img1.app-service.example/";

    /*
    * @brief 应用登录
    * @argument deviceToken 设备号
    * */
    public static final String oauth = "Api/Oauth/appOauth/";

    /*
    * @brief 本地登录，只能用于非oauth用户
    * @argument deviceToken 设备号
    * @argument cellphone 手机号
    * @argument smsCode 短信验证码
    * @argument password 密码
    * */
    public static final String login = "Api/Oauth/localLogin/";

    /*
    * @brief 本地注册，只能用于oauth用户
    *        其中
    *             如果，cellphone或smsCode为空，进行验证手机号是否存在
    *             如果，整个都有数据，则发送注册
    * @argument deviceToken 设备号
    * @argument cellphone 手机号
    * @argument smsCode 短信验证码
    * @argument password 密码
    * */
    public static final String register = "Api/Oauth/localRegister/";

    /*
    * @brief 注销，登录用户
    * @argument deviceToken 设备号
    * @argument cellphone 手机号
    * @argument smsCode 短信验证码
    * @argument password 密码
    * */
    public static final String logout = "Api/Oauth/logout/";

    /*
    * @brief 发送短信
    * @argument cellphone 手机号
    * @argument sms_type 短信type，1为注册，2为修改密码
    * */
    public static final String sendSmsCode = "Api/Oauth/sentSmsCode";


    /*
    * @brief 忘记密码
    * @argument cellphone 手机号
    * @argument smsCode 短信验证码
    * @argument password 密码
    * */
    public static final String forgetPwd = "Api/Oauth/forgetPassword";

    /*
    * @brief 获取主页广告
    * */
    public static final String advertisement = "Api/User/mainAdvertisementList";

    /*
    * @brief 摇一摇获取福利
    * */
    public static final String shakeBenefits = "Api/User/shakeBenefits";

    /*
    * @brief 打开红包
    * @argument benefits_id 福利id
    * */
    public static final String openRedEnvelope = "Api/User/openRedEnvelope";

    /*
    * @brief 我的福利宝列表
    * @argument page_num 页循环
    * */
    public static final String benefitsList = "Api/User/myBenefitsList";

    /*
    * @brief 分享福利
    * @argument benefits_id 福利id
    * @argument shareType 分享类型
    * */
    public static final String shareBenefits = "Api/User/shareBenefits";

    /*
    * @brief 扫描二维码，获取商品信息
    * @argument content 商品二维码
    * */
    public static final String scanBenefits = "Api/User/scanBenefits";

    /*
    * @brief 我的购物返列表
    * @argument page_num 页循环
    * */
    public static final String cashBackList = "Api/User/myCashBackList";

    /*
    * @brief 我的购物返账号列表
    * */
    public static final String myAccount = "Api/User/myWalletAccounts";

    /*
    * @brief 添加购物返账号
    * @argument account_num 账号
    * @argument account_name 账号名
    * @argument account_type 账号类型,1为支付宝,2为信用卡
    * */
    public static final String addAccount = "Api/User/addWalletAccount";

    /*
    * @brief 删除购物返账号列
    * @argument account_id 账号id
    * */
    public static final String delAccount = "Api/User/delWalletAccount";

    /*
    * @brief 申请购物反现
    * @argument benefits_id 福利id
    * @argument account_id 账号id
    * */
    public static final String applyCashBack = "Api/User/applyCashBack";

    /*
    * @brief 我的好友列表
    * */
    public static final String friendList = "Api/User/myFriendsList";

    /*
    * @brief 通过链接获取好友的信息
    * @argument phone 好友的电话列表，以逗号分隔
    * */
    public static final String addFriend = "Api/User/addFriends";

    /*
    * @brief 保存用户信息
    * @argument uname 好名字
    * @argument sex 性别
    * @argument introduce 说明
    * @argument avatar 头像id
    * */
    public static final String saveUserInfo = "Api/User/saveUserInfo";

    /*
    * @brief 获取短信好友列表
    * */
    public static final String msgFriendList = "Api/User/msgFriendsList";

    /*
    * @brief 图片上传
    * @argument file 图片文件
    * @argument type 文件类型，1为用户头像，2为分享图片
    * */
    public static final String uploadImage = "Api/User/uploadImage";

    /*
    * @brief 意见反馈
    * @argument content 反馈内容
    * */
    public static final String feedback = "Api/User/sentFeedback";
    /*
    * @brief 提现
    * @argument money 提现金额
    * */
    public static final String applyWithdraw = "Api/User/applyWithdraw";
}
