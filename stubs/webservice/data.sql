-- Stand-in for the app's SOAP web service: small seed data (demo user 'demo'/'demo123', unapproved user 'pending'/'pending123').

INSERT INTO RoleHolder (RoleHolderID, RoleHolder)
VALUES ('10000000-0000-0000-0000-000000000001', N'Sales Consultant');

-- Approved user.
INSERT INTO RegisteredUser (RegisteredUserID, RegisteredOn, RegisteredThru, CustomerID, FirstName, DealershipName,
    RoleHolderID, OtherRole, EmailID, MobileNo, UserName, Password, Photo, ApprovedBy, ApprovedOn, GCMID, IMEINo, GCMONOFF)
VALUES ('20000000-0000-0000-0000-000000000001', '2016-01-01 09:00:00', N'Android', N'C001', N'Budi', N'Demo Motors',
    '10000000-0000-0000-0000-000000000001', '', N'budi@example.com', N'0800000001', N'demo', N'demo123', '', N'admin',
    '2016-01-01 10:00:00', NULL, NULL, NULL);

-- Registered but not approved yet (ApprovedBy is an empty string).
INSERT INTO RegisteredUser (RegisteredUserID, RegisteredOn, RegisteredThru, CustomerID, FirstName, DealershipName,
    RoleHolderID, OtherRole, EmailID, MobileNo, UserName, Password, Photo, ApprovedBy, ApprovedOn, GCMID, IMEINo, GCMONOFF)
VALUES ('20000000-0000-0000-0000-000000000002', '2016-01-05 09:00:00', N'Android', N'C002', N'Sari', N'Demo Motors',
    '10000000-0000-0000-0000-000000000001', '', N'sari@example.com', N'0800000002', N'pending', N'pending123', '', '',
    NULL, NULL, NULL, NULL);

INSERT INTO FanWallGroup (FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage)
VALUES ('50000000-0000-0000-0000-000000000001', N'Sales Corner', '10000000-0000-0000-0000-000000000001',
    N'Share tips with other sales consultants', 'iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQqzWCIwbiOABnIw3RMyXXWAAAAABJRU5ErkJggg==');

INSERT INTO PushNotification (PushNotificationID, Message, SendOn, LandingPage)
VALUES ('60000000-0000-0000-0000-000000000001', N'Welcome to Sewells Play! Your first quiz is ready.', '2016-01-02 08:30:00', N'Learn');
INSERT INTO PushNotificationDtls (PushNotificationID, UserID, ReadStatus)
VALUES ('60000000-0000-0000-0000-000000000001', '20000000-0000-0000-0000-000000000001', 0);

INSERT INTO Module (ModuleID, ModuleName)
VALUES ('30000000-0000-0000-0000-000000000001', N'Getting Started');

INSERT INTO Content (ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, ModuleID,
    Points, LastModifiedOn, MlDetails, Weblink, MLImage)
VALUES ('40000000-0000-0000-0000-000000000001', 'KB', 'KB001', N'Welcome', N'Welcome.zip',
    N'A short introduction to the app', '10000000-0000-0000-0000-000000000001', '30000000-0000-0000-0000-000000000001',
    10, '2016-01-02 09:00:00', '', '', 'iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQqzWCIwbiOABnIw3RMyXXWAAAAABJRU5ErkJggg==');
INSERT INTO Content (ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, ModuleID,
    Points, LastModifiedOn, MlDetails, Weblink, MLImage)
VALUES ('40000000-0000-0000-0000-000000000002', 'Quiz', 'QZ001', N'First Quiz', N'FirstQuiz.zip',
    N'Three questions about the welcome page', '10000000-0000-0000-0000-000000000001', '30000000-0000-0000-0000-000000000001',
    30, '2016-01-02 09:30:00', '', '', 'iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQqzWCIwbiOABnIw3RMyXXWAAAAABJRU5ErkJggg==');

INSERT INTO vContentUser (ContentID, RegisteredUserID, DownloadedOn)
VALUES ('40000000-0000-0000-0000-000000000001', '20000000-0000-0000-0000-000000000001', NULL);
INSERT INTO vContentUser (ContentID, RegisteredUserID, DownloadedOn)
VALUES ('40000000-0000-0000-0000-000000000002', '20000000-0000-0000-0000-000000000001', NULL);

INSERT INTO RegisteredUserBadge (RegisteredUserBadgeID, RegisteredUserID, BadgeAwardedOn, Description, BadgeImage)
VALUES ('70000000-0000-0000-0000-000000000001', '20000000-0000-0000-0000-000000000001', '2016-01-03 12:00:00',
    N'First Steps', 'iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQqzWCIwbiOABnIw3RMyXXWAAAAABJRU5ErkJggg==');
