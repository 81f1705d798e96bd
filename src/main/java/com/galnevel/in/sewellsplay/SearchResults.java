/*
 * Holds one record of screen data as many plain String fields with getters and setters, plus
 * static fields that act as process-wide state. Several instance setters, such as setMlId,
 * setScore, setGamesScore and setDl_Size, write static fields. A value set through any
 * SearchResults object is therefore what every other object reads back. Only two members transform
 * data: setImg decodes Base64 text into a Bitmap, and getRank renders the int rank as text.
 * Statics live only as long as the process and start again from their initializers after a
 * restart.
 */
package com.galnevel.in.sewellsplay;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Hashtable;

public class SearchResults extends Application {

    public SearchResults(){
    }

    /**
     * Every per-instance String field starts as the empty string, so an unset field reads as ""
     * rather than null; EarnedScore alone starts as "0".
     */
    public String ContentID = "";
    /**
     * rRoleHolderID and rRoleHolder are parallel arrays, filled together by setrRoleHolder and
     * null until then. Nothing checks that their lengths match.
     */
    public static String[] rRoleHolder;
    public static String[] rRoleHolderID;
    /**
     * Private, so it is read and written only through the static getLaunch and setLaunch; starts
     * at 0.
     */
    private static int launch = 0;
    /**
     * From here to FanWall_Flag, each static field is shared by all instances, whichever object's
     * setter writes it.
     */
    public static int regFlag = 0;
    public static String mlid = "";
    public static String mlcode = "";
    public static String mltitle = "";
    public static String mlscore = "";
    public static String mldesc = "";
    public static String Score = "";
    public static String AchievedScore = "";
    /**
     * Private like launch, reached only through the static getPendingNotificationsCount and
     * setPendingNotificationsCount; starts at 0.
     */
    private static int pendingNotificationsCount = 0;
    public static int NotificationIntent = 0;
    public static String gScore = "";
    public static String Quizname = "";
    public static String gContentId = "";
    public static int ViewFlag = 0;
    public static String FanWall_Flag = "";

    public String ContentType = "";
    public String ContentCode = "";
    public String ContentName = "";
    public String Path = "";
    public String Description = "";
    public String RoleHolderID = "";
    public String RoleHolder = "";
    public String ModuleID = "";
    public String ModuleName = "";
    public String Points = "";
    public String EarnedScore = "0";
    public String LastModifiedOn = "";
    public String MlDetails = "";
    public String MlImage = "";
    public String IsDownloaded = "";
    public String DownloadReference = "";
    public String DownloadProgress = "";
    public String Weblink = "";
    public String VideoName = "";
    public String ViewedOn = "";
    public String MarkedFavorite = "";
    public String mFanWallGroupID = "";
    public String mFanWallGroupName = "";
    public String mRoleHolderID = "";
    public String mFanWallGroupDesc = "";
    public String FanWallGroupImg = "";
    public String MLSeq = "";
    public String MLView = "";
    public String FirstName = "";
    public String DealerShipName = "";
    public String TotalScore = "";
    public String Msg = "";
    public String SendOn = "";
    public String AwardImage = "";
    public String AwardDescription = "";
    public String AwardedOn = "";
    public String AwardID = "";
    public String FanWallID = "";
    public String RegisteredUserID = "";
    public String CreatedOn = "";
    public String Comment = "";
    public String Name = "";
    /**
     * Static even though setDl_Size and getDl_Size are instance methods, so every record shares
     * one download size; it defaults to 0.
     */
    public static int DlSize;
    public String IsSend = "";
    /**
     * Per-record download and click state. LoaderProgress defaults to 0, and DownloadCanceled and
     * ItemClicked default to false.
     */
    public int LoaderProgress;
    public boolean DownloadCanceled;
    public boolean ItemClicked;

    /**
     * Per-instance, unlike most flags here; it is false until setAllowUserName is called.
     */
    public boolean allowUserName;

    /**
     * Stays null until setImg is given Base64 text that decodes to a readable image.
     */
    public Bitmap Img = null;
    /**
     * Stored as an int but handed out by getRank as a decimal string.
     */
    public int Rank;
    public String MaxScore = "";
    public String MinScore = "";
    public String AvgScore = "";

    /**
     * Static map from String keys to String arrays, shared by the whole process. Hashtable
     * synchronizes each call and throws NullPointerException for a null key or value.
     */
    public static Hashtable<String,String[]> hashTable = new Hashtable<String, String[]>();

    public static int getLaunch() {
        return launch;
    }

    public static void setLaunch(int Launch) { SearchResults.launch = Launch; }

    /**
     * Stores the caller's arrays themselves rather than copies, so later edits by the caller show
     * through both getters. The id array is the first parameter and the names array the second.
     */
    public void setrRoleHolder(String[] roleholderid,String[] roleholder){
        SearchResults.rRoleHolder = roleholder;
        SearchResults.rRoleHolderID = roleholderid;
    }

    public String[] getrRoleHolder(){
        return SearchResults.rRoleHolder;
    }

    public String[] getrRoleHolderID(){
        return SearchResults.rRoleHolderID;
    }

    public void setAllowUserName(boolean allowUserName)
    {
        this.allowUserName = allowUserName;
    }
    public boolean getAllowUserName()
    {
        return this.allowUserName;
    }

    public String getMarkedFavorite() {
        return MarkedFavorite;
    }

    public void setMarkedFavorite(String markedfavorite) {
        MarkedFavorite = markedfavorite;
    }

    public void setVideoName(String videoname) {
        VideoName = videoname;
    }

    public String getVideoName() {
        return VideoName;
    }

    public void setContentID(String contentID) {
        ContentID = contentID;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public void setContentCode(String contentCode) {
        ContentCode = contentCode;
    }

    public void setContentName(String contentName) {
        ContentName = contentName;
    }

    public void setPath(String path) {
        Path = path;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setRoleHolderID(String roleHolderID) {
        RoleHolderID = roleHolderID;
    }

    public void setRoleHolder(String roleHolder) {
        RoleHolder = roleHolder;
    }

    public void setModuleID(String moduleID) {
        ModuleID = moduleID;
    }

    public void setModuleName(String moduleName) {
        ModuleName = moduleName;
    }

    public void setPoints(String points) {
        Points = points;
    }

    public void setEarnedScore(String earnedscore) {
        EarnedScore = earnedscore;
    }

    public void setLastModifiedOn(String lastModifiedOn) {
        LastModifiedOn = lastModifiedOn;
    }

    public void setMlDetails(String mlDetails) {
        MlDetails = mlDetails;
    }

    public void setMlImage(String mlImage) {
        MlImage = mlImage;
    }

    public void setIsDownloaded(String isDownloaded) {
        IsDownloaded = isDownloaded;
    }

    public void setDownloadReference(String downloadReference) {
        DownloadReference = downloadReference;
    }

    public void setDownloadProgress(String downloadProgress) {
        DownloadProgress = downloadProgress;
    }

    public void setWeblink(String weblink) {
        Weblink = weblink;
    }

    public String getWeblink() {
        return Weblink;
    }

    public String getContentID() {
        return ContentID;
    }

    public String getContentType() {
        return ContentType;
    }

    public String getContentCode() {
        return ContentCode;
    }

    public String getContentName() {
        return ContentName;
    }

    public String getPath() {
        return Path;
    }

    public String getDescription() {
        return Description;
    }

    public String getRoleHolderID() {
        return RoleHolderID;
    }

    public String getRoleHolder() {
        return RoleHolder;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getModuleName() {
        return ModuleName;
    }

    public String getPoints() {
        return Points;
    }

    public String getEarnedScore() {
        return EarnedScore;
    }

    public String getLastModifiedOn() {
        return LastModifiedOn;
    }

    public String getMlDetails() {
        return MlDetails;
    }

    public String getMlImage() {
        return MlImage;
    }

    public String getIsDownloaded() {
        return IsDownloaded;
    }

    public String getDownloadReference() {
        return DownloadReference;
    }

    public String getDownloadProgress() {
        return DownloadProgress;
    }

    public void setLoaderProgress(int loaderProgress) {
        LoaderProgress = loaderProgress;
    }

    public int getLoaderProgress() {
        return LoaderProgress;
    }

    public void setDl_Size(int dlSize) {
        DlSize = dlSize;
    }

    public int getDl_Size() {
        return DlSize;
    }

    /**
     * The fan-wall group fields written here are per-instance. Their getters use slightly
     * different names: getWallGroupID, getFanWallGroupName and getFanWallGroupDesc.
     */
    public void setmFanWallGroupID(String fanWallGroupID){
        mFanWallGroupID = fanWallGroupID;
    }

    public void setmFanWallGroupName(String fanWallGroupName){
        mFanWallGroupName = fanWallGroupName;
    }

    public void setmRoleHolderID(String roleHolderID){
        mRoleHolderID = roleHolderID;
    }

    public void setmFanWallGroupDesc(String FanWallGroupDesc) {
        mFanWallGroupDesc = FanWallGroupDesc;
    }

    public void setFanWallGroupImage(String fwgImage){
        FanWallGroupImg = fwgImage;
    }

    public String getFanWallGroupImage(){
        return FanWallGroupImg;
    }

    public String getWallGroupID(){
        return mFanWallGroupID;
    }

    public String getFanWallGroupName(){
        return mFanWallGroupName;
    }

    public String getmRoleHolderID(){
        return mRoleHolderID;
    }

    public String getFanWallGroupDesc(){
        return mFanWallGroupDesc;
    }

    /**
     * Writes the static regFlag through an instance method, so the flag is the same for every
     * object.
     */
    public void setregFlag(int rf){
        regFlag = rf;
    }

    public int getregFlag(){
        return regFlag;
    }

    /**
     * setMlId through getMlDesc read and write static fields, so they hold one current item for
     * the whole process rather than per-record data.
     */
    public void setMlId(String mlid2) {
        mlid = mlid2;
    }

    public String getMlId() {
        return mlid;
    }

    public void setMlCode(String mlcode2) {
        mlcode = mlcode2;
    }

    public String getMlcode() {
        return mlcode;
    }

    public void setMlTitle(String mltitle2) {
        mltitle = mltitle2;
    }

    public String getMltitle() {
        return mltitle;
    }

    public void setMLScore(String mlscore2) {
        mlscore = mlscore2;
    }

    public String getMLScore() {
        return mlscore;
    }

    public void setMlDesc(String mldesc2) {
        mldesc = mldesc2;
    }

    public String getMlDesc() {
        return mldesc;
    }

    /**
     * Unlike the ml fields above, MLSeq and MLView belong to each instance.
     */
    public void setMLSequence(String mlseq){
        MLSeq = mlseq;
    }

    public String getMLSequence(){
        return MLSeq;
    }

    public void setMLView(String mlView){
        MLView = mlView;
    }

    public String getMLView(){
        return MLView;
    }

    /**
     * FirstName, DealerShipName and TotalScore are per-instance and start as "".
     */
    public void setFirstName(String firstName){
        FirstName=firstName;
    }

    public void setDealerShipName(String dealerShipName){
        DealerShipName=dealerShipName;
    }

    public void setTotalScore(String totalScore){
        TotalScore=totalScore;
    }

    public String getFirstName(){
        return FirstName;
    }

    public String getDealerShipName(){
        return DealerShipName;
    }

    public String getTotalScore(){
        return TotalScore;
    }

    /**
     * Score and AchievedScore are static, so the last value set through any object is what every
     * getScore and getAchievedScore returns.
     */
    public void setScore(String ScoreCard){
        Score=ScoreCard;
    }

    public void setAchievedScore(String achievedscoreCard){
        AchievedScore=achievedscoreCard;
    }

    public String getScore(){
        return Score;
    }

    public String getAchievedScore(){
        return AchievedScore;
    }

    public static int getPendingNotificationsCount() {
        return pendingNotificationsCount;
    }

    public static void setPendingNotificationsCount(int pendingNotifications) {
        SearchResults.pendingNotificationsCount = pendingNotifications;
    }

    /**
     * Sets the notification intent.
     */
    public static void setNotificationIntent(int gcmFlag) {
        // Stores the int exactly as given; getNotificationIntent returns it, and it defaults to 0.
        SearchResults.NotificationIntent = gcmFlag;
    }

    public static int getNotificationIntent() {
        return NotificationIntent;
    }

    /**
     * Msg and SendOn are per-instance strings.
     */
    public void setMsg(String sMsg) {
        Msg = sMsg;
    }

    public String getMsg() {
        return Msg;
    }

    public void setSendOn(String sSendOn) {
        SendOn = sSendOn;
    }

    public String getSendOn() {
        return SendOn;
    }

    /**
     * gScore, Quizname and gContentId are static, so the latest game result set anywhere is the
     * one every getter returns.
     */
    public void setGamesScore(String score){
        gScore=score;
    }

    public void setQuizname(String qname){
        Quizname=qname;
    }

    public String getQuizname(){
        return Quizname;
    }

    public String getGamesScore(){
        return gScore;
    }

    public void setgContentId(String gcID){
        gContentId=gcID;
    }

    public String getgContentId(){
        return gContentId;
    }

    /**
     * ViewFlag is static and defaults to 0, so setting it on one object changes it for all.
     */
    public void setViewFlag(int viewflag){
        ViewFlag=viewflag;
    }

    public int  getViewFlag(){
        return ViewFlag;
    }

    /**
     * The award fields are per-instance and start as "".
     */
    public String getAwardImage() {
        return AwardImage;
    }

    public String getAwardDescription() {
        return AwardDescription;
    }

    public String getAwardedOn() {
        return AwardedOn;
    }

    public String getAwardID() {
        return AwardID;
    }

    public void setAwardImage(String awardImage) {
        AwardImage = awardImage;
    }

    public void setAwardDescription(String awardDescription) {
        AwardDescription = awardDescription;
    }

    public void setAwardedOn(String awardedOn) {
        AwardedOn = awardedOn;
    }

    public void setAwardID(String awardID) {
        AwardID = awardID;
    }

    /**
     * FanWallID, RegisteredUserID, CreatedOn, Name and Comment are per-instance and start as "".
     */
    public void setFanWallID(String fanWallID) {
        FanWallID = fanWallID;
    }

    public void setRegisteredUserID(String registeredUserID) {
        RegisteredUserID = registeredUserID;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public void setViewedOn(String viewedOn) { ViewedOn = viewedOn; }
    public String getViewedOn(){ return ViewedOn; }

    public void setName(String name) {
        Name = name;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    /**
     * Decodes at set time, so the Bitmap itself is kept in memory. A null argument or bytes that
     * are not a readable image set Img to null and replace any earlier image. Malformed Base64
     * text makes Base64.decode throw IllegalArgumentException, so Img keeps its previous value.
     */
    public void setImg(String img){
        Img = decodeBase64(img);
    }

    public void setIsSend(String isSend){
        IsSend = isSend;
    }

    public String getFanWallID() {
        return FanWallID;
    }

    public String getRegisteredUserID() {
        return RegisteredUserID;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public String getComment() {
        return Comment;
    }

    public String getName() {
        return Name;
    }

    public Bitmap getImg(){
        return Img;
    }

    /**
     * Returns null for null input, and also when the decoded bytes are not an image BitmapFactory
     * can read.
     */
    public Bitmap decodeBase64(String input)
    {
        Bitmap bitmap = null;
        // Null input skips decoding entirely and returns null, without throwing.
        if (input != null)
        {
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
            // decodeByteArray returns null rather than throwing when the bytes are not an image
            // format it supports.
            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        }
        return bitmap;
    }

    public String getIsSend(){
        return IsSend;
    }

    /**
     * FanWall_Flag is static, so one value is shared by all records.
     */
    public void setFanWall_Flag(String flag){
        FanWall_Flag = flag;
    }

    public String getFanWall_Flag(){
        return FanWall_Flag;
    }

    /**
     * Rank, MaxScore, MinScore and AvgScore are per-instance. The three score fields are kept as
     * text, exactly as given.
     */
    public void setRank(int rank){
        Rank = rank;
    }

    public void setMaxScore(String maxScore){
        MaxScore = maxScore;
    }

    public void setMinScore(String minScore){
        MinScore = minScore;
    }

    public void setAvgScore(String avgScore){
        AvgScore = avgScore;
    }

    /**
     * Converts on each call. For example, Rank 12 gives "12", and a Rank never set gives "0".
     */
    public String getRank(){
        return Integer.toString(Rank);
    }

    public String getMaxScore(){
        return MaxScore;
    }

    public String getMinScore(){
        return MinScore;
    }

    public String getAvgScore(){
        return AvgScore;
    }
}
