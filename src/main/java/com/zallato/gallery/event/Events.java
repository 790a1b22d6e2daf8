package com.zallato.gallery.event;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.Command;
import com.zallato.gallery.entity.CommandRespOrigin;
import com.zallato.gallery.entity.Icon;
import com.zallato.gallery.entity.MCAccount;
import com.zallato.gallery.entity.PhoneStatus;
import com.zallato.gallery.entity.Token;
import com.zallato.gallery.entity.UserPrivacy;
import com.zallato.gallery.entity.message.NetApplyMessage;
import com.zallato.gallery.entity.net.NetContacts;
import com.zallato.gallery.entity.net.NetGroups;
import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetMyDevice;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.NetSSPushIPsData;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.entity.upload.UploadStatusInfo;

import org.json.JSONObject;

/**
 * Event payload types. Those extending BaseEvent also expose getTag() and getTargetClass(); the
 * others carry only their own fields. Constructors store the references they are given, so arrays
 * and entities are shared with whoever posted the event.
 */
public class Events {
    /**
     * Not a BaseEvent, so it has no tag or target class.
     */
    public static class CodeEvent {

        private int code;

        public CodeEvent(int code) {
            this.code = code;
        }

        public int getCode(){
            return code;
        }
    }

    /**
     * Unlike KeyEvent, this variant extends BaseEvent and keeps the key private behind getKey().
     */
    public static class KeyEvent2 extends BaseEvent {

        private String key;

        public KeyEvent2(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Marker events with no payload. Receivers tell them apart by class alone, and tag and
     * targetClass stay null because nothing here sets them.
     */
    public static class FailureEvent extends BaseEvent {}

    public static class PlainEvent extends BaseEvent {}

    public static class ClickEvent extends BaseEvent {}

    public static class SuccessEvent extends BaseEvent {}

    public static class ErrorEvent extends BaseEvent {}

    /**
     * The tag is the whole payload of this event.
     */
    public static class MessageEvent extends BaseEvent {
        public MessageEvent(String tag) {
            this.tag = tag;
        }
    }

    public static class TextEvent{

        public String text;

        public TextEvent(String text) {
            this.text = text;
        }
    }

    public static class BackEvent extends BaseEvent {}

    public static class ResumeEvent {}

    public static class ContentEvent extends BaseEvent {
        private int type;
        private String title;
        private String content;

        public ContentEvent(int type, String title, String content) {
            this.type = type;
            this.title = title;
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Carries the same NetMyDevice payload as DeviceEvent; only the class tells the two apart.
     */
    public static class DeviceChangeEvent {

        private NetMyDevice device;

        public DeviceChangeEvent(NetMyDevice device) {
            this.device = device;
        }

        public NetMyDevice getDevice() {
            return device;
        }
    }

    public static class TitleEvent extends BaseEvent{

        private String title;

        public TitleEvent(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The constructor takes level first, then title and body, which is not the field order.
     */
    public static class InfoEvent extends BaseEvent {
        private String title;
        private int level;
        private String body;

        public InfoEvent(int level, String title, String body) {
            this.title = title;
            this.level = level;
            this.body = body;
        }

        public int getLevel() {
            return level;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * The constructor takes code first, then title and message.
     */
    public static class NoticeEvent extends BaseEvent {
        private String title;
        private int code;
        private String message;

        public NoticeEvent(int code, String title, String message) {
            this.title = title;
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class CancelEvent extends BaseEvent {}

    /**
     * The author is reachable both through the public field and through getAuthor().
     */
    public static class AuthorEvent {
        public Author author;

        public AuthorEvent(Author author) {
            this.author = author;
        }

        public Author getAuthor() {
            return author;
        }
    }

    public static class Heartbeat {}

    public static class CompleteEvent extends BaseEvent {}

    /**
     * Sets both the path and the inherited tag; targetClass stays null.
     */
    public static class PathEvent extends BaseEvent {

        private String path;

        public PathEvent(String path, String tag) {
            this.path = path;
            this.tag = tag;
        }

        public String getPath() {
            return path;
        }
    }

    public static class UriEvent extends BaseEvent {

        private Uri uri;

        public UriEvent(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static class LoadedEvent extends BaseEvent {}

    public static class PauseEvent {}

    /**
     * Public mutable key and no BaseEvent parent. KeyEvent2 is the tagged form.
     */
    public static class KeyEvent {

        public String key;

        public KeyEvent(String key) {
            this.key = key;
        }
    }


    public static class UpdateEvent extends BaseEvent {}

    public static class ShowEvent extends BaseEvent {}

    public static class HideEvent extends BaseEvent {}

    /**
     * Sets the inherited targetClass, so receivers can compare getTargetClass() and skip indexes
     * meant for another class.
     */
    public static class IndexEvent extends BaseEvent {

        private int index;

        public IndexEvent(Class targetClass, int index) {
            this.index = index;
            this.targetClass = targetClass;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class TagNameEvent extends BaseEvent {

        private String name;

        public TagNameEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class LabelEvent extends BaseEvent {

        private String label;

        public LabelEvent(String label) {
            this.label = label;
        }
    }

    /**
     * The array is stored as passed, so later changes by the poster are visible to receivers.
     */
    public static class AuthorsEvent {
        public Author[] authors;

        public AuthorsEvent(Author[] authors) {
            this.authors = authors;
        }

        public Author[] getAuthors() {
            return authors;
        }
    }

    /**
     * index is a public field, while name is read through getName().
     */
    public static class IndexNameEvent {

        public int index;
        private String name;

        public IndexNameEvent(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Same Icon payload as IconEvent; the class alone marks it as a change.
     */
    public static class IconChangeEvent extends BaseEvent {

        private Icon icon;

        public IconChangeEvent(Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }
    }


    public static class OpenEvent extends BaseEvent {}

    /**
     * Like IndexEvent, this fills the inherited targetClass from the constructor.
     */
    public static class AuthorTargetEvent extends BaseEvent {

        private Author author;

        public AuthorTargetEvent(Class target, Author author) {
            this.author = author;
            this.targetClass = target;
        }

        public Author getAuthor() {
            return author;
        }
    }

    public static class CloseEvent extends BaseEvent {
    }

    public static class StatusEvent extends BaseEvent {

        private int status;

        public StatusEvent(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class ValueEvent extends BaseEvent {

        private int value;

        public ValueEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class NumberEvent extends BaseEvent {

        public int number;

        public NumberEvent(int number) {
            this.number = number;
        }
    }

    public static class BrotherEvent {}

    /**
     * Sets the inherited tag together with the contacts.
     */
    public static class ContactsEvent extends BaseEvent {

        private NetContacts contacts;

        public ContactsEvent(String tag, NetContacts contacts) {
            this.contacts = contacts;
            this.tag = tag;
        }

        public NetContacts getContacts() {
            return contacts;
        }
    }

    public static class GroupsEvent extends BaseEvent {

        private NetGroups groups;

        public GroupsEvent(NetGroups groups) {
            this.groups = groups;
        }
    }

    public static class RefreshEvent extends BaseEvent {}

    public static class AcceptEvent extends BaseEvent {}
    public static class ResetEvent{}


    /**
     * Keeps its own target field apart from BaseEvent's targetClass. getTargetClass() returns null
     * here, so receivers must use getTarget().
     */
    public static class StatusTargetEvent extends BaseEvent {

        private NetStatus status;
        private Class target;

        public StatusTargetEvent(NetStatus status, Class target) {
            this.status = status;
            this.target = target;
        }

        public NetStatus getStatus() {
            return status;
        }

        public Class getTarget() {
            return target;
        }
    }

    public static class SimpleEvent {}
    /**
     * Holds a single moment and no tag. PushMomentsEvent carries an array plus a tag.
     */
    public static class PushMomentEvent extends BaseEvent {
        private NetPushMoment moment;

        public PushMomentEvent(NetPushMoment moment) {
            this.moment = moment;
        }
    }
    /**
     * Sets the inherited tag. The array is held by reference.
     */
    public static class PushMomentsEvent extends BaseEvent {
        private NetPushMoment[] moments;

        public PushMomentsEvent(String tag, NetPushMoment[] moments) {
            this.moments = moments;
            this.tag = tag;
        }

        public NetPushMoment[] getMoments() {
            return moments;
        }
    }

    public static class TextValueEvent extends BaseEvent {

        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * Same NetPushMoment payload as PushMomentEvent, but exposed through getMoment().
     */
    public static class PushMomentReplyEvent extends BaseEvent {
        private NetPushMoment moment;

        public PushMomentReplyEvent(NetPushMoment moment) {
            this.moment = moment;
        }

        public NetPushMoment getMoment() {
            return moment;
        }
    }

    /**
     * Sets the inherited tag together with the moment.
     */
    public static class MomentEvent extends BaseEvent {
        private NetMoment moment;

        public MomentEvent(String tag, NetMoment moment) {
            this.moment = moment;
            this.tag = tag;
        }

        public NetMoment getMoment() {
            return moment;
        }
    }

    public static class ReadyEvent extends BaseEvent {}

    public static class CallEvent {}


    public static class ExitEvent {}

    public static class PushIpsEvent {

        private NetSSPushIPsData.SSPushIPs pushIps;

        public PushIpsEvent(NetSSPushIPsData.SSPushIPs pushIps) {
            this.pushIps = pushIps;
        }

        public NetSSPushIPsData.SSPushIPs getPushIps() {
            return pushIps;
        }
    }

    public static class AddAuthorEvent {

        public Author author;

        public AddAuthorEvent(Author author) {
            this.author = author;
        }
    }

    public static class AuthorResultEvent {

        private boolean success;
        private Author author;

        public boolean isSuccess() {
            return success;
        }

        public Author getAuthor() {
            return author;
        }
    }

    public static class TimeoutEvent {}

    public static class CcpAccountEvent {

        public CCPAccount account;

        public CcpAccountEvent(CCPAccount account) {
            this.account = account;
        }
    }

    public static class McAccountEvent {

        private MCAccount account;

        public McAccountEvent(MCAccount account) {
            this.account = account;
        }

        public MCAccount getAccount() {
            return account;
        }
    }
    public static class ApplyMessagesEvent {

        private NetApplyMessage[] applyMessages;

        public ApplyMessagesEvent(NetApplyMessage[] applyMessages) {
            this.applyMessages = applyMessages;
        }

        public NetApplyMessage[] getApplyMessages() {
            return applyMessages;
        }
    }

    public static class PrivacyEvent {

        private UserPrivacy privacy;

        public PrivacyEvent(UserPrivacy privacy) {
            this.privacy = privacy;
        }
    }

    public static class EnabledEvent {

        private boolean enabled;

        public boolean getEnabled() {
            return enabled;
        }
    }

    /**
     * Same payload as DeviceChangeEvent.
     */
    public static class DeviceEvent {

        private NetMyDevice device;

        public DeviceEvent(NetMyDevice device) {
            this.device = device;
        }

        public NetMyDevice getDevice() {
            return device;
        }
    }

    public static class PhoneStatusEvent {

        private PhoneStatus[] phoneStatuses;

        public PhoneStatusEvent(PhoneStatus[] phoneStatuses) {
            this.phoneStatuses = phoneStatuses;
        }

        public PhoneStatus[] getPhoneStatuses() {
            return phoneStatuses;
        }
    }

    /**
     * Holds org.json's JSONObject, whereas JsonEvent holds Gson's JsonObject; the two types are
     * not interchangeable.
     */
    public static class UploadJsonEvent extends BaseEvent {

        private String name;
        private UploadStatusInfo uploadStatus;
        private JSONObject json;

        public UploadJsonEvent(String name, UploadStatusInfo status, JSONObject json) {
            this.name = name;
            this.uploadStatus = status;
            this.json = json;
        }

        public String getName() {
            return name;
        }

        public UploadStatusInfo getUploadStatus() {
            return uploadStatus;
        }
    }

    public static class SyncEvent extends BaseEvent {}


    /**
     * code and json are public and stored as given, with no range or null check.
     */
    public static class JsonEvent {

        public int code;
        public JsonObject json;

        public JsonEvent(int code, JsonObject json) {
            this.code = code;
            this.json = json;
        }
    }

    public static class ContactCoreEvent{}

    public static class SmsCoreEvent{}

    public static class FollowEvent{

        public Author author;

        public FollowEvent(Author author) {
            this.author = author;
        }
    }

    public static class NameEvent{

        public String name;

        public NameEvent(String name) {
            this.name = name;
        }
    }

    public static class ChangeEvent extends BaseEvent{
    }

    /**
     * The target class is the only payload.
     */
    public static class TargetEvent extends BaseEvent {

        public TargetEvent(Class target) {
            this.targetClass = target;
        }
    }
    public static class StartEvent extends BaseEvent {
    }

    public static class CountEvent {

        private int count;

        public CountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Fills the inherited targetClass; the token reference is final once set.
     */
    public static class TokenEvent extends BaseEvent {

        private final Token token;

        public TokenEvent(Class target, Token token) {
            this.token = token;
            this.targetClass = target;
        }

        public Token getToken() {
            return token;
        }
    }

    public static class IconEvent extends BaseEvent {

        private Icon icon;

        public IconEvent(Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }
    }

    public static class StopEvent extends BaseEvent{
    }

    public static class SizeEvent{

        public int size;

        public SizeEvent(int size) {
            this.size = size;
        }
    }

    public static class DisplayTypeEvent {}
    public static class IndexChangeEvent{}

    public static class ContactEvent {}

    /**
     * UploadStartEvent, UploadEndEvent and UploadStatusEvent share one payload type, and only the
     * class says which stage is reported. UploadInfoEvent is the one among them that extends
     * BaseEvent.
     */
    public static class UploadStartEvent {

        private UploadStatusInfo uploadStatus;

        public UploadStartEvent(UploadStatusInfo uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public UploadStatusInfo getUploadStatus() {
            return uploadStatus;
        }
    }

    public static class UploadEndEvent {

        private UploadStatusInfo uploadStatus;

        public UploadEndEvent(UploadStatusInfo uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public UploadStatusInfo getUploadStatus() {
            return uploadStatus;
        }
    }

    public static class UploadStatusEvent {

        private final UploadStatusInfo uploadStatus;

        public UploadStatusEvent(UploadStatusInfo uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public UploadStatusInfo getUploadStatus() {
            return uploadStatus;
        }
    }


    public static class UploadInfoEvent extends BaseEvent {

        private UploadStatusInfo uploadStatus;

        public UploadInfoEvent(UploadStatusInfo uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public UploadStatusInfo getUploadStatus() {
            return uploadStatus;
        }
    }

    public static class CommandEvent {

        private Command command;

        public CommandEvent(Command command) {
            this.command = command;
        }

        public Command getCommand() {
            return command;
        }
    }

    /**
     * Result and error events carry the same CommandRespOrigin type; the class alone marks the
     * outcome.
     */
    public static class CommandResultEvent {

        private CommandRespOrigin commandResp;

        public CommandResultEvent(CommandRespOrigin commandResp) {
            this.commandResp = commandResp;
        }

        public CommandRespOrigin getCommandResp() {
            return commandResp;
        }
    }

    public static class CommandErrorEvent {

        private CommandRespOrigin commandResp;

        public CommandErrorEvent(CommandRespOrigin commandResp) {
            this.commandResp = commandResp;
        }

        public CommandRespOrigin getCommandResp() {
            return commandResp;
        }
    }

    public static class CommandSuccessEvent {

    }

    public static class QrCodeEvent {

    }

    public static class ReloadEvent {}

    /**
     * All fields are public and stored as given.
     */
    public static class QutuEvent{
        public Qutu qutu;
        public String digest;
        public int resType;

        public QutuEvent(Qutu qutu, String digest, int resType) {
            this.qutu = qutu;
            this.digest = digest;
            this.resType = resType;
        }
    }
    public static class QutuSelectEvent{
        public Qutu qutu;

        public QutuSelectEvent(Qutu qutu) {
            this.qutu = qutu;
        }
    }

    /**
     * Values are stored as given; progress and downloadStatus are not range-checked here.
     */
    public static class QutuDownloadEvent {
        public int qutuId;
        public String digest;
        public int progress;
        public int resType;
        public int downloadStatus;


        public QutuDownloadEvent(int qutuId, String digest, int progress, int resType, int downloadStatus) {
            this.qutuId = qutuId;
            this.digest = digest;
            this.progress = progress;
            this.resType = resType;
            this.downloadStatus = downloadStatus;
        }

        /**
         * The output is labelled "OnQutuDownloadInfo", not the class name, so log searches need
         * that text.
         */
        @Override
        public String toString() {
            return "OnQutuDownloadInfo{" +
                    "qutuId='" + qutuId + '\'' +
                    "digest='" + digest + '\'' +
                    ", progress='" + progress + '\'' +
                    ", resType=" + resType +
                    ", downloadStatus=" + downloadStatus +
                    '}';
        }
    }

    /**
     * Marker events with no payload, told apart by class alone.
     */
    public static class ConfirmEvent {}

    public static class FinishEvent {}

    public static class RetryEvent {}

    public static class DeleteEvent {}

    public static class ClearEvent {}

    public static class LoginEvent {}

    public static class LogoutEvent {}

    public static class SaveEvent {}

    public static class WarningEvent {}

    public static class ConnectEvent {}

    public static class NotifyEvent {}

    public static class RefreshDataEvent {}

    public static class SearchEvent {}

    public static class DismissEvent {}

    public static class EmptyResultEvent {}

    public static class DismissDialogEvent {}

    public static class DeviceCreatedEvent {}

    /**
     * page is the playback state: 0 stop, 1 play, 2 pause.
     */
    public static class PageEvent {
        public int page;

        public PageEvent(int page) {
            this.page = page;
        }
    }

    public static class PositionEvent {

        private int position;

        public PositionEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Not a BaseEvent: the tag is a public field here.
     */
    public static class TagEvent {
        public String tag;

        public TagEvent(String tag) {
            this.tag = tag;
        }
    }

    public static class ToggleAuthorEvent {

        private Author author;
        private boolean checked;

        public ToggleAuthorEvent(Author author, boolean checked) {
            this.author = author;
            this.checked = checked;
        }

        public Author getAuthor() {
            return author;
        }

        public boolean getChecked() {
            return checked;
        }
    }

}
