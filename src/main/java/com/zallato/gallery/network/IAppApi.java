package com.zallato.gallery.network;

import com.zallato.gallery.entity.net.NetGroups;
import com.zallato.gallery.entity.net.NetMember;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.AuthorData;
import com.zallato.gallery.entity.netdata.CommandData;
import com.zallato.gallery.entity.netdata.FriendInfoData;
import com.zallato.gallery.entity.netdata.MCAccountData;
import com.zallato.gallery.entity.netdata.NetApplyMessageData;
import com.zallato.gallery.entity.netdata.NetContactsData;
import com.zallato.gallery.entity.netdata.NetHomeDefendDevicesData;
import com.zallato.gallery.entity.netdata.NetHomeDefendMomentData;
import com.zallato.gallery.entity.netdata.NetMomentData;
import com.zallato.gallery.entity.netdata.NetMyDeviceData;
import com.zallato.gallery.entity.netdata.NetPushMomentData;
import com.zallato.gallery.entity.netdata.NetQNTokenData;
import com.zallato.gallery.entity.netdata.NetQutuData;
import com.zallato.gallery.entity.netdata.NetSSPushIPsData;
import com.zallato.gallery.entity.netdata.NetVoipData;
import com.zallato.gallery.entity.netdata.PhoneStatusData;
import com.zallato.gallery.entity.netdata.TokenData;
import com.zallato.gallery.entity.netdata.UserPrivacyData;
import com.zallato.gallery.entity.qutu.NetMusic;
import com.zallato.gallery.entity.qutu.NetQutuTLData;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Description : 服务端API
 */
public interface IAppApi {

   /**
    * 服务端 Token 授权
    */
   @Multipart
   @POST( "/oauth2/access_token" )
   TokenData getOauth2Token( @Part( "client_id" ) String clientID, @Part( "client_secret" ) String clientSecret, @Part( "grant_type" ) String grantType, @Part( "username" ) String username,
                              @Part( "password" ) String password );

   /**
    * 服务端 Token 授权
    */
   @Multipart
   @POST( "/oauth2/access_token" )
   void getOauth2Token( @Part( "client_id" ) String clientID, @Part( "client_secret" ) String clientSecret, @Part( "grant_type" ) String grantType, @Part( "username" ) String username,
                        @Part( "password" ) String password, Callback<TokenData> callback );

   /**
    * 创建用户, 注册用户
    *
    * @param username 用户名
    * @param password 密码
    */
   @Multipart
   @POST( "/user" )
   void createUser( @Part( "username" ) String username,
                    @Part( "password" ) String password, Callback<Void> cb );

   /**
    * 获取用户信息
    *
    * @param authorization Http 头
    *
    * @return
    */
   @GET( "/user" )
   AuthorData getUser( @Header( "Authorization" ) String authorization );

   /**
    * 用户登录
    *
    * @param authorization Http 头
    * @param username 用户名
    * @param password 密码
    * @param callback
    */
   @GET( "/user" )
   void loginUser( @Header( "Authorization" ) String authorization,
                   @Query( "username" ) String username,
                   @Query( "password" ) String password,
                   Callback<AuthorData> callback );

   /**
    * 修改账户密码
    * @param authorization Http 头
    * @param oldPasswd 旧密码
    * @param newPasswd 新密码
    * @param cb
    */
   @Multipart
   @PUT( "/accounts/passwd/reset" )
   void changeAccPwd( @Header( "Authorization" ) String authorization,
                      @Part( "old_passwd" ) String oldPasswd,
                      @Part( "new_passwd" ) String newPasswd,
                      Callback<Void> cb );

   /**
    * 创建设备
    * @param authorization Http 头
    * @param did 设备ID
    * @param cb
    */
   @Multipart
   @POST( "/device" )
   void createDevice( @Header( "Authorization" ) String authorization,
                      @Part( "did" ) String did,
                      Callback<Void> cb );

   /**
    * 添加联系人, 好友申请
    *
    * @param authorization Http 头
    * @param contact 被添加的联系人
    * @param username 添加人
    * @param cb
    */
   @POST( "/user/contact/{contact}" )
   @Multipart
   void addUserToFriend( @Header( "Authorization" ) String authorization,
                         @Path( "contact" ) String contact,
                         @Part( "username" ) String username, Callback<Void> cb );

   /**
    * 好友申请
    *
    * @param authorization Http 头
    * @param contact 被添加的联系人
    * @param op 0: 同意 1: 拒绝
    * @param cb
    */
   @POST( "/user/contact/{contact}" )
   @Multipart
   void applyUserToFriend( @Header( "Authorization" ) String authorization,
                           @Path( "contact" ) String contact,
                           @Part( "type" ) int op, Callback<Void> cb );

   /**
    * 同意添加好友
    * @param authorization Http 头
    * @param contact 同意添加人
    * @param cb
    */
   @POST( "/user/contact/{contact}" )
   void applyUserToFriend( @Header( "Authorization" ) String authorization,
                         @Path( "contact" ) String contact,
                         Callback<Void> cb);

   /**
    * 更新 昵称或头像
    * @param authorization Http 头
    * @param nickname
    * @param picture
    * @param cb
    */
   @Multipart
   @PUT( "/user" )
   void updateProfile( @Header( "Authorization" ) String authorization,
                       @Part( "nickname" ) String nickname,
                       @Part( "picture" ) String picture,
                       Callback<Void> cb);

   /**
    * 删除联系人
    * @param authorization Http 头
    * @param username 要删除添加的联系人
    * @param u 删除人
    * @param cb
    */
   @DELETE( "/user/contact/{username}" )
   void delContact( @Header( "Authorization" ) String authorization,
                    @Query("u") String u,
                    @Path( "username" ) String username, Callback<Void> cb);


   /**
    * 获取用户联系人列表
    * @param authorization Http 头
    * @param username 用户名
    * @param cb
    */
   @GET( "/user/contact" )
   void getContactByUsername( @Header( "Authorization" ) String authorization,
                              @Query("username") String username,
                              Callback<NetContactsData> cb);

   /**
    * 批量删除联系人
    * @param authorization Http 头
    * @param contacts 要删除的联系人
    * @param cb
    */
   void delFriends( @Header( "Authorization" ) String authorization,
                    @Body TypedJsonString contacts, Callback<Void> cb);

   /**
    * 批量添加联系人
    * @param authorization Http 头
    * @param contacts 要添加的联系人
    * @param cb
    */
   @POST( "/user/contacts" )
   void addFriends( @Header( "Authorization" ) String authorization,
                    @Body TypedJsonString contacts, Callback<Void> cb);

   /**
    * 获取朋友信息
    * @param authorization Http 头
    * @param friend 朋友
    * @return
    */
   @GET( "/users/{friend}/media/info" )
   FriendInfoData getFriendInfo( @Header( "Authorization" ) String authorization, @Path("friend") String friend );

   /**
    * 更新朋友备注名
    * @param authorization Http 头
    * @param username 当前用户
    * @param contact 好友
    * @param alias 备注
    * @param cb
    */
   @PUT( "/user/{username}/contact/{contact}/privacy" )
   @Multipart
   void updateContactPrivacy( @Header( "Authorization" ) String authorization,
                              @Path("username") String username,
                              @Path("contact") String contact,
                              @Part("alias") String alias,
                              Callback<Void> cb);

   /**
    * 联系人列表
    * @param authorization Http 头
    * @param username 用户名
    * @param listType 0: 全部联系人 1: 排除方圆内联网 2: 排除朋友圈 3: 排除家圈
    * @return
    */
   @GET( "/user/contact" )
   NetContactsData getContactsByType( @Header( "Authorization" ) String authorization,
                              @Query("username") String username,
                              @Query("list_type") int listType);

   /**
    * 更新联系人信息
    * @param authorization Http 头
    * @param username 用户名
    * @param contact 联系人
    * @param sight
    * @param insight
    * @param cb
    */
   @PUT( "/user/{username}/contact/{contact}/privacy" )
   @Multipart
   void updateContactPrivacy( @Header( "Authorization" ) String authorization,
                              @Path("username") String username,
                              @Path("contact") String contact,
                              @Part("sight") int sight,
                              @Part("in_sight") int insight,
                              Callback<Void> cb);

   /**
    * 添加联系人, 绑定设备
    * @param authorization Http 头
    * @param username 当前用户
    * @param contact 联系人
    * @param op 操作 0: 添加 1: 删除
    */
   @POST( "/user/{did}/contact" )
   @Multipart
   void addDeviceContact( @Header( "Authorization" ) String authorization,
                              @Path("did") String username,
                              @Part("contact") String contact,
                              @Part("op") int op, Callback<Void> cb);

   /**
    * 设备详情
    * @param authorization Http 头
    * @param did device id
    * @param cb
    */
   @GET( "/device/{device_id}/admin" )
   void getDeviceManager( @Header( "Authorization" ) String authorization,
                           @Path("device_id") String did,
                           Callback<NetMyDeviceData> cb);

   /**
    * 触发设备动作
    * @param authorization Http 头
    * @param device_id
    * @param pkg ssyipc
    * @param cmd Rpc
    * @param params 参数jsonstring
    */
   @POST( "/device/{sn}/action" )
   @Multipart
   void ssrcRequest( @Header( "Authorization" ) String authorization,
                              @Path("sn") String device_id,
                              @Part("pkg") String pkg,
                              @Part("cmd") String cmd,
                              @Part("params") String params,
                           Callback<CommandData> cb);

   /**
    * 获取用户绑定设备列表
    * @param authorization Http 头
    * @param cb
    */
   @GET( "/user/device" )
   void getDevicesByUser( @Header( "Authorization" ) String authorization,
                          Callback<NetMyDeviceData> cb);

   /**
    * 绑定设备
    * @param authorization
    * @param sn
    * @param cb
    */
   @POST( "/user/device/{sn}/binding" )
   void bindDevice( @Header( "Authorization" ) String authorization,
                    @Path("sn") String sn,
                    Callback<Void> cb);

   /**
    * 获取用户收到的添加或绑定申请
    * @param authorization
    * @param cb
    */
   @GET( "/confirmation/user/contact" )
   void getApplyMessages( @Header( "Authorization" ) String authorization,
                          Callback<NetApplyMessageData> cb);

   /**
    * 获取客户端 Id
    * @param uid uuid
    * @param cb
    */
   @POST( "/mc/client" )
   @Multipart
   void getClientByUniqueID( @Part("ident") String uid,
                         Callback<MCAccountData> cb);

   /**
    * 获取推送 ip
    * @param cb
    */
   @GET( "/mc/server" )
   void getSSPushIPs( Callback<NetSSPushIPsData> cb);

   /**
    * 获取通话 id
    * @param cb
    */
   @POST( "/voip" )
   void postVoip( @Header( "Authorization" ) String authorization,
                  Callback<Void> cb);

   /**
    * 推送注册 id
    * @param authorization
    * @param usr_id NULL for unbind, dev_client_id|user_id
    * @param ifid ios|android
    */
   @POST( "/mc/app/{app_id}/user/{acc_id}" )
   void postSSPushInfo( @Header( "Authorization" ) String authorization,
                        @Path("app_id") String usr_id,
                        @Path("acc_id") String ifid,
                        Callback<Void> cb);

   /**
    * 获取通话 id
    * @param cb
    */
   @GET( "/voip" )
   void getVoip( @Header( "Authorization" ) String authorization,
     Callback<NetVoipData> cb);

   /**
    * 更新用户 Ss 推送Id
    * @param authorization
    * @param pkg
    * @param channel_id
    * @param user_id
    * @param cb
    */
   @POST( "/baidu/push" )
   @Multipart
   void bindPushSSY( @Header( "Authorization" ) String authorization,
                     @Part("user_id") String user_id,
                     @Part("channel_id") String channel_id,
                     @Part("pkg") String pkg,
                     Callback<Void> cb);

   /**
    * 同意或忽略 群添加邀请
    * @param authorization
    * @param id
    */
   @PUT( "/user/circle" )
   void acceptMeAddGroup( @Header( "Authorization" ) String authorization,  @Query( "slug" ) String id, Callback<Void> cb);

   /**
    * 创建群
    * @param authorization
    * @param cname
    */
   @POST( "/circle" )
   @Multipart
   void createGroup( @Header( "Authorization" ) String authorization,  @Part( "cname" ) String cname, Callback<Void> cb );

   /**
    * 查看用户所属群列表
    * @param authorization Http 头
    * @param username 用户
    * @param cb
    */
   @GET( "/circle" )
   void getGroupsByUser( @Header( "Authorization" ) String authorization,
                        @Query("username") String username,
                          Callback<NetGroups> cb );

   /**
    * 获取群成员列表
    * @param authorization Http 头
    * @param slug 群唯一标识
    * @param cb
    */
   @GET( "/circle/user" )
   void getMembersByGroup( @Header( "Authorization" ) String authorization,
                            @Query("slug") String slug,
                            Callback<NetMember> cb );

   /**
    * 邀请成员加群
    * @param authorization Http 头
    * @param username
    * @param slug 群唯一标识
    * @param cb
    */
   @POST( "/circle/user" )
   @Multipart
   void applyMemberToGroup( @Header( "Authorization" ) String authorization,
                             @Part("username") String username, @Part( "slug" ) String slug, Callback<String> cb);

   /**
    * 删除群成员
    * @param authorization Http 头
    * @param username
    * @param slug 群唯一标识
    * @param cb
    */
   @DELETE( "/circle/user" )
   void delMemberForGroup( @Header( "Authorization" ) String authorization,
                            @Query("username") String username, @Query( "slug" ) String slug, Callback<String> cb);

   /**
    * 同意或忽略 群添加邀请
    * @param authorization Http 头
    * @param username 群成员
    * @param slug 群唯一标识
    */
   @POST( "/user/{did}/circle/{slug}" )
   void acceptDeviceMemberForGroup( @Header( "Authorization" ) String authorization,  @Path( "did" ) String username, @Path( "slug" ) String slug, Callback<Void> cb );

   /**
    * 管理员操作
    * @param authorization Http 头
    * @param username 群成员
    * @param slug 群唯一标识
    * @param op 操作码
    * @param cb
    */
   @PUT( "/circle/user" )
   @Multipart
   void operateManagerForGroup( @Header( "Authorization" ) String authorization,
                                 @Part("username") String username, @Part( "slug" ) String slug, @Part( "type" ) int op,
                                Callback<String> cb);

   /**
    * 获取事件列表
    * @param authorization Http 头
    * @param page 第几页, 必须
    * @param size 每一页的事件数量, 必须
    * @param from 起始的日期，精确到毫秒，然后利用time.Unix获得时间。不填为当前日期。
    * @return
    */
   @GET( "/user/moment" )
   NetMomentData getMomentOfTimeLine( @Header( "Authorization" ) String authorization,
                                       @Query("page") int page, @Query("page_size") int size, @Query("tstp") long from );

   /**
    * 获取联网列表
    * @param authorization http头
    * @param did 设备id
    * @param page 页码 -1 的时候返回全部 ，page > = 1 的时候返回对应id
    * @param size
    *
    * @return NetHomeDefendMomentData
    */
   @GET( "/moments/secure" )
   NetHomeDefendMomentData getMomentOfHomeDefend( @Header( "Authorization" ) String authorization,
   @Query("u") String did, @Query( "page_size" ) String size, @Query( "page" ) String page);

   /**
    * 获取用户的定时联网
    * @param authorization http头
    * @param cb
    */
   @GET( "/secure/pupillus" )
   void getHomeDefendDevices( @Header( "Authorization" ) String authorization, Callback<NetHomeDefendDevicesData> cb );

   /**
    * 获取用户的定时联网推送消息数据
    * @param authorization http头
    * @param mid
    *
    * @return NetPushMomentData
    */
   @GET( "/moments/secure/{moment_id}" )
   NetPushMomentData getHomeDefendMomentById( @Header( "Authorization" ) String authorization, @Path("moment_id") int mid );

   /**
    * 获取当前用户的事件列表
    * @param authorization http头
    * @param username 用户
    * @param page 第几页, 必须
    * @param size 每一页的事件数量, 必须
    * @param from 起始的日期，精确到毫秒，然后利用time.Unix获得时间。不填为当前日期。
    * @param cat 事件类型,0:所有1:圈2:方圆内
    *
    * @return NetMomentData
    */
   @GET( "/user/moment" )
   NetMomentData getMomentByPublishId( @Header( "Authorization" ) String authorization,
                                          @Query("username") String username, @Query("page") int page, @Query("page_size") int size,@Query( "tstp") long from, @Query( "cat") int cat );

   /**
    * 搜索当前用户的事件列表
    * @param authorization http头
    * @param keyword 关键词
    * @param username 用户
    * @param page 第几页, 必须
    * @param size 每一页的事件数量, 必须
    * @param from 起始的日期，精确到毫秒，然后利用time.Unix获得时间。不填为当前日期。
    *
    * @return NetMomentData
    */
   @GET( "/user/moment" )
   NetMomentData getMomentByInPublishIdAndPublishId( @Header( "Authorization" ) String authorization,
                                           @Query("id") String keyword, @Query("username") String username,@Query( "page" ) int page, @Query("page_size") int size,@Query( "tstp") long from );

   /**
    * 根据事件ID查询事件
    * @param authorization http头
    * @param moment_id 事件ID
    *
    * @return NetPushMomentData
    */
   @GET( "/user/moment/{moment_id}" )
   NetPushMomentData getMomentByMomentId( @Header( "Authorization" ) String authorization, @Path("moment_id") int moment_id );


   /**
    * 搜索全局的事件列表
    * @param authorization http头
    * @param keyword 关键词
    * @param page 第几页, 必须
    * @param size 每一页的事件数量, 必须
    * @param from 起始的日期，精确到毫秒，然后利用time.Unix获得时间。不填为当前日期。
    *
    * @return NetMomentData
    */
   @GET( "/user/moment" )
   NetMomentData getMomentByInPublishId( @Header( "Authorization" ) String authorization,
                                            @Query("id") String keyword, @Query("page") int page, @Query("page_size") int size,@Query( "tstp") long from );

   /**
    * 获取事件评论列表
    * @param authorization http头
    * @param did 事件id
    */
   @GET( "/moment" )
   NetPushMomentData getReviewByMoment( @Header( "Authorization" ) String authorization,
                           @Query("mid") String did);

   /**
    * 获取七牛Token 生成随机不重复文件名
    * @param authorization http头
    * @param type 后缀 如 1.jpg
    * @param key 用户自定义文件名 UUID
    */
   @Multipart
   @POST( "/qiniu/uptoken" )
   void getQNUploadToken( @Header( "Authorization" ) String authorization,
                          @Part("url") String type,
                          @Part("body") String key,
                        Callback<NetQNTokenData> cb );

   /**
    * 获取多图上传的七牛Token 生成随机不重复文件名
    * @param authorization http头
    * @param cb
    */
   @POST( "/qiniu/uptoken" )
   void getQNUploadToken( @Header( "Authorization" ) String authorization, Callback<NetQNTokenData> cb);

   /**
    * 获取验证短信
    * @param pnumber 手机号
    * @param type 短信类型： 0: 注册 1: 取回密码 6: 创建设备管理员
    */
   @POST( "/mobile/authorization" )
   @Multipart
   void getCheckCodeForMobile( @Part("pnumber") String pnumber,
                           @Part("type") int type,
                           Callback<Void> cb);

   /**
    * 获取邮箱注册验证码
    * @param email 邮箱
    * @param type 1: 邮箱注册 2: 取回密码 3: 修改邮箱4: 创建设备管理员
    */
   @POST( "/email/confirmation" )
   @Multipart
   void getCheckCodeForEmailAccount( @Part("email") String email,
                                  @Part("type") int type,
                                  Callback<Void> cb);

   /**
    * App端手机绑定验证
    * @param pnumber 手机号
    * @param vcode 接口返回的验证码
    */
   @PUT( "/mobile/authorization" )
   @FormUrlEncoded
   void verifyPhoneForAccount( @Field("pnumber") String pnumber,
                               @Field("vcode") String vcode,
                              Callback<Void> cb);

   /**
    * App端邮箱绑定验证
    * @param email 绑定邮箱
    * @param vcode 接口返回的验证码
    */
   @PUT( "/email/confirmation" )
   @FormUrlEncoded
   void verifyEmailForAccount( @Field("email") String email,
                               @Field("vcode") String vcode,
                              Callback<Void> cb);

   /**
    * 绑定手机
    * @param pnumber tel number
    * @param vcode sended code
    * @param passwd password
    */
   @POST( "/accounts/mobile" )
   @Multipart
   void bindPhoneAccount( @Part("pnumber") String pnumber,
                               @Part("vcode") String vcode,
                          @Part("passwd") String passwd,
                          Callback<Void> cb);

   /**
    * 绑定邮箱
    * @param email mail
    * @param vcode sended code
    * @param passwd password
    */
   @POST( "/accounts/email" )
   @Multipart
   void bindEmailAccount( @Part("email") String email,
                          @Part("vcode") String vcode,
                          @Part("passwd") String passwd,
                          Callback<Void> cb);

   /**
    * 手机找回密码
    * @param pnumber tel number
    * @param vcode sended code
    * @param passwd password
    */
   @POST( "/user/passwd/mobile" )
   @Multipart
   void lostPhoneAccount( @Part("mobile") String pnumber,
                          @Part("vcode") String vcode,
                          @Part("passwd") String passwd,
                          Callback<Void> cb);

   /**
    * 邮箱找回密码
    * @param email mail
    * @param vcode sended code
    * @param passwd password
    */
   @POST( "/user/passwd/email" )
   @Multipart
   void lostEmailAccount( @Part("email") String email,
                          @Part("vcode") String vcode,
                          @Part("passwd") String passwd,
                          Callback<Void> cb);

   /**
    * 根据用户查询联系人隐私设置
    * @param authorization http 头
    * @param username 用户名
    * @param contact 好友
    * @param cb 隐私设置数据
    */
   @GET( "/user/{username}/contact/{contact}/privacy" )
   void getContactPrivacyByUsername( @Header( "Authorization" ) String authorization,
                                    @Path("username") String username, @Path("contact") String contact, Callback<UserPrivacyData> cb);


   /**
    * 修改群信息 修改头像: picture
    * @param authorization http 头
    * @param name 群名
    * @param picture 群图像
    * @param cb call back
    */
   @PUT( "/user" )
   @Multipart
   void updateProfileHead( @Header( "Authorization" ) String authorization, @Part("picture") String picture, @Part("slug") String name, Callback<Void> cb);

   /**
    * 修改昵称: nickname
    * @param authorization http 头
    * @param name 昵称
    * @param cb call back
    */
   @PUT( "/user" )
   @Multipart
   void updateUserNickname( @Header( "Authorization" ) String authorization, @Part("nickname") String name, Callback<Void> cb);

   /**
    * 修改设备Nickname信息
    * @param authorization http 头
    * @param name 昵称
    * @param did 设备ID
    * @param cb call back
    */
   @PUT( "/user" )
   @Multipart
   void updateDeviceNickname( @Header( "Authorization" ) String authorization, @Part("username") String did, @Part("nickname") String name, Callback<Void> cb);

   /**
    * 更新用户支持的功能
    * @param authorization http 头
    * @param data 数据
    *
    * @return
    */
   @POST( "/ability/compat" )
   NetStatus postAbility( @Header( "Authorization" ) String authorization, @Body TypedJsonString data);

   /**
    * 获取趣图需要的模版数据
    * @param authorization
    * @return
    */
   @GET( "/moments/templates" )
   NetQutuTLData getQutuTemplate( @Header( "Authorization" ) String authorization );

   /**
    * 获取趣图需要的音乐数据
    * @param authorization
    * @return
    */
   @GET( "/moments/music" )
   NetMusic getQutuMusic( @Header( "Authorization" ) String authorization );

   /**
    * 提交制作的Qutu
    * @param reqJSONString
    *
    * @return
    */
   @POST( "/moments/funny" )
   NetQutuData postFunny( @Header( "Authorization" ) String authorization, @Body TypedJsonString reqJSONString);

   /**
    * 创建视频事件
    */
   @Multipart
   @POST( "/user/moment/video" )
   NetMomentData postMomentVideo(@Header( "Authorization" ) String authorization, @Part("ids") String ids , @Part( "desc" ) String desc, @Part( "slug" ) String slug, @Part( "video" ) String video , @Part( "snapshot" ) String snapshot);

   /**
    * 创建事件
    * @param authorization http头
    * @param photo1
    * @param photo2
    * @param photo3
    * @param photo4
    * @param photo5
    * @param photo6
    * @param photo7
    * @param photo8
    * @param photo9
    * @param slug 群ID
    * @param content 内容
    */
   @Multipart
   @POST( "/user/moment" )
   void uploadPhoto( @Header( "Authorization" ) String authorization,
                     @Part("photo") TypedFile photo1,
                     @Part("photo") TypedFile photo2,
                     @Part("photo") TypedFile photo3,
                     @Part("photo") TypedFile photo4,
                     @Part("photo") TypedFile photo5,
                     @Part("photo") TypedFile photo6,
                     @Part("photo") TypedFile photo7,
                     @Part("photo") TypedFile photo8,
                     @Part("photo") TypedFile photo9,
                      @Part( "slug" ) String slug, @Part( "desc" ) String content, Callback<NetPushMoment> cb);


   /**
    * 创建多图事件
    * @param authorization http头
    * @param ids
    * @param desc 内容
    * @param slug 群ID
    * @param photo
    * @param audio
    *
    * @return
    */
   @Multipart
   @POST( "/user/moment/pic" )
   NetMomentData postMomentPic(@Header( "Authorization" ) String authorization, @Part("ids") String ids , @Part( "desc" ) String desc, @Part( "slug" ) String slug, @Part( "photo" ) String photo , @Part( "audio" ) String audio);

   /**
    * 删除文件
    * @param authorization http头
    * @param ids
    */
   @DELETE( "/user/media" )
   void delMedia(@Header( "Authorization" ) String authorization, @Query("ids") String ids, Callback<Void> cb);

   /**
    * 删除多条文件
    * @param authorization http头
    * @param ids
    */
   @DELETE( "/moments/secure" )
   void delMoments(@Header( "Authorization" ) String authorization, @Query("ids") String ids, Callback<Void> cb);

   /**
    * 删除文件
    * @param authorization http头
    * @param moment_id
    */
   @DELETE( "/moments/secure/{moment_id}" )
   void delMomentById(@Header( "Authorization" ) String authorization, @Path("moment_id") int moment_id, Callback<Void> cb);

   /**
    * 删除事件
    * @param authorization http头
    * @param did 事件ID
    * @param slug 群ID
    * @param mid 文档ID
    * @param cb
    */
   @DELETE( "/moment" )
   void delMoment(@Header( "Authorization" ) String authorization, @Query("slug") String slug, @Query("username") String did, @Query("mid") int mid, Callback<Void> cb);


   /**
    * 评论事件
    * @param authorization http头
    * @param mid
    * @param comment
    */
   @POST( "/moment/review" )
   @Multipart
   void createReviewForMoment(@Header( "Authorization" ) String authorization, @Part("mid") int mid, @Part("comment") String comment, Callback<Void> cb);

   /**
    * 评论事件
    * @param authorization http头
    * @param mid
    * @param aid
    * @param slug
    */
   @POST( "/moment/review" )
   @Multipart
   void createReviewAudioForMoment(@Header( "Authorization" ) String authorization, @Part("mid") int mid, @Part("audio") String aid, @Part("slug") String slug, Callback<Void> cb);

   /**
    * 删除事件评论
    * @param authorization http头
    * @param rid 评论ID
    * @param cb
    */
   @DELETE( "/moment/review/{id}" )
   void delReviewById(@Header( "Authorization" ) String authorization, @Path("id") int rid, Callback<Void> cb);

   /**
    * 发送匹推送
    * @param authorization http头
    * @param confirmation 推送Token
    * @param cb
    */
   @PUT( "/message/confirmation/{token}" )
   void createPushMsgConfirm(@Header( "Authorization" ) String authorization, @Path("token") String confirmation, Callback<Void> cb);

   /**
    * 发送点赞
    * @param authorization http头
    * @param mid
    * @param op 操作
    * @param cb
    */
   @POST( "/moment/vote" )
   @Multipart
   void createVoteForMoment(@Header( "Authorization" ) String authorization, @Part("mid") int mid, @Part("op") int op, Callback<Void> cb);

   /**
    * 获取手机在朋友和方圆内联网状态
    * @param authorization http 头
    * @param contacts 手机号
    * @param cb
    */
   @POST( "/contacts/status" )
   @Multipart
   void getPhoneStatus( @Header( "Authorization" ) String authorization, @Part("contacts") String contacts, Callback<PhoneStatusData> cb);

   /**
    * 视频通话邀请
    * @param authorization http 头
    * @param commandJSONString
    *
    * @return
    */
   @POST( "/facetime/invitation" )
   NetStatus vcInvite( @Header( "Authorization" ) String authorization, @Body TypedJsonString commandJSONString);
}
