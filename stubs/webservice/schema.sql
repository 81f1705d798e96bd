-- Stand-in for the app's SOAP web service: H2 (MSSQLServer mode) tables and views named by the app's server SQL.

CREATE TABLE RoleHolder (
    RoleHolderID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    RoleHolder NVARCHAR(200)
);

CREATE TABLE RegisteredUser (
    RegisteredUserID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    RegisteredOn DATETIME DEFAULT CURRENT_TIMESTAMP,
    RegisteredThru NVARCHAR(50),
    CustomerID NVARCHAR(50),
    FirstName NVARCHAR(200),
    DealershipName NVARCHAR(200),
    RoleHolderID VARCHAR(36),
    OtherRole NVARCHAR(200),
    EmailID NVARCHAR(200),
    MobileNo NVARCHAR(50),
    UserName NVARCHAR(100),
    Password NVARCHAR(100),
    Photo NVARCHAR(MAX),
    ApprovedBy NVARCHAR(100),
    ApprovedOn DATETIME,
    GCMID NVARCHAR(MAX),
    IMEINo NVARCHAR(MAX),
    GCMONOFF NVARCHAR(10)
);

CREATE TABLE RegisteredUserTermsNCondition (
    RegisteredUserID VARCHAR(36),
    MobilePlatform NVARCHAR(50),
    AcceptedOn DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE PushNotification (
    PushNotificationID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    Message NVARCHAR(MAX),
    SendOn DATETIME DEFAULT CURRENT_TIMESTAMP,
    LandingPage NVARCHAR(200)
);

CREATE TABLE PushNotificationDtls (
    PushNotificationID VARCHAR(36),
    UserID VARCHAR(36),
    ReadStatus INT DEFAULT 0
);

CREATE TABLE Module (
    ModuleID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    ModuleName NVARCHAR(200)
);

-- ContentType is 'KB' or 'Quiz'; Path is the file under Docs/KB/ or Docs/Quiz/.
CREATE TABLE Content (
    ContentID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    ContentType NVARCHAR(20),
    ContentCode NVARCHAR(50),
    ContentName NVARCHAR(200),
    Path NVARCHAR(400),
    Description NVARCHAR(MAX),
    RoleHolderID VARCHAR(36),
    ModuleID VARCHAR(36),
    Points INT,
    LastModifiedOn DATETIME DEFAULT CURRENT_TIMESTAMP,
    MlDetails NVARCHAR(MAX),
    Weblink NVARCHAR(400),
    MLImage NVARCHAR(MAX)
);

-- Which content each registered user gets (a table: the app updates DownloadedOn in it).
CREATE TABLE vContentUser (
    ContentID VARCHAR(36),
    RegisteredUserID VARCHAR(36),
    DownloadedOn DATETIME
);

CREATE VIEW vContent AS
SELECT vContentUser.RegisteredUserID, Content.ContentID, Content.ContentType, Content.ContentCode,
       Content.ContentName, Content.Path, Content.Description, Content.RoleHolderID, RoleHolder.RoleHolder,
       Content.ModuleID, Module.ModuleName, Content.Points, Content.LastModifiedOn, Content.MlDetails,
       Content.Weblink, Content.MLImage
FROM vContentUser
INNER JOIN Content ON Content.ContentID = vContentUser.ContentID
LEFT OUTER JOIN RoleHolder ON RoleHolder.RoleHolderID = Content.RoleHolderID
LEFT OUTER JOIN Module ON Module.ModuleID = Content.ModuleID;

CREATE TABLE DeletedContentLog (
    DeletedContentLogID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    ContentID VARCHAR(36),
    DeletedOn DATETIME DEFAULT CURRENT_TIMESTAMP,
    DeletedBy NVARCHAR(100),
    ContentType NVARCHAR(50)
);

CREATE TABLE FanWallGroup (
    FanWallGroupID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    FanWallGroupName NVARCHAR(200),
    RoleHolderID VARCHAR(36),
    FanWallGroupDesc NVARCHAR(MAX),
    FanWallGroupImage NVARCHAR(MAX)
);

CREATE TABLE FanWall (
    FanWallID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    RegisteredUserID VARCHAR(36),
    CreatedOn DATETIME DEFAULT CURRENT_TIMESTAMP,
    Comment NVARCHAR(MAX),
    Img NVARCHAR(MAX),
    Cancelled BIT,
    CancelledOn DATETIME,
    CancelledBy NVARCHAR(100),
    FanWallGroupID VARCHAR(36)
);

CREATE TABLE RegisteredUserBadge (
    RegisteredUserBadgeID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    RegisteredUserID VARCHAR(36),
    BadgeAwardedOn DATETIME DEFAULT CURRENT_TIMESTAMP,
    Description NVARCHAR(MAX),
    BadgeImage NVARCHAR(MAX)
);

-- One row per user and content: UpdateScore replaces the earlier score.
CREATE TABLE RegisteredUserScore (
    RegisteredUserID VARCHAR(36) NOT NULL,
    ContentID VARCHAR(36) NOT NULL,
    Score INT,
    ViewedOn DATETIME,
    PRIMARY KEY (RegisteredUserID, ContentID)
);

CREATE VIEW vCategryWiseScore AS
SELECT vContentUser.RegisteredUserID, Module.ModuleName,
       SUM(Content.Points) AS MaxScore,
       COALESCE(SUM(RegisteredUserScore.Score), 0) AS EarnedScore
FROM vContentUser
INNER JOIN Content ON Content.ContentID = vContentUser.ContentID
INNER JOIN Module ON Module.ModuleID = Content.ModuleID
LEFT OUTER JOIN RegisteredUserScore ON RegisteredUserScore.RegisteredUserID = vContentUser.RegisteredUserID
                                   AND RegisteredUserScore.ContentID = vContentUser.ContentID
GROUP BY vContentUser.RegisteredUserID, Module.ModuleName;

-- ErrorDate is text: the app sends the device's medium date-time, e.g. 'Dec 12, 2026, 6:20:17 AM'.
CREATE TABLE ErrorLog (
    ErrorLogID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    UserID VARCHAR(36),
    ErrorDate NVARCHAR(100),
    InterfaceType NVARCHAR(50),
    AppVersion NVARCHAR(50),
    OSVersion NVARCHAR(50),
    deviceName NVARCHAR(200),
    ModuleName NVARCHAR(200),
    MethodName NVARCHAR(200),
    ErrorMessage NVARCHAR(MAX),
    ErrorMessageDtls NVARCHAR(MAX)
);

-- Mails the real service would send (ForgotPWD writes here instead).
CREATE TABLE MailOutbox (
    MailOutboxID VARCHAR(36) DEFAULT NEWID() PRIMARY KEY,
    ToAddress NVARCHAR(200),
    Subject NVARCHAR(200),
    Body NVARCHAR(MAX),
    CreatedOn DATETIME DEFAULT CURRENT_TIMESTAMP
);
