-- Stands in for the event database that the event server delivers: a small sample event.
-- Each statement ends with a semicolon (none inside the values). Times are relative to now.
INSERT OR REPLACE INTO Instances (_id, Active, Name, TimeZone, AccessCode, DoStuffKey) VALUES (1, 1, 'Spring Tournament', 'America/New_York', '', 'spring');
INSERT OR REPLACE INTO Instances (_id, Active, Name, TimeZone, AccessCode, DoStuffKey) VALUES (2, 1, 'Coaches Clinic', 'America/Chicago', 'COACH', 'clinic');

INSERT OR REPLACE INTO Locations (_id, InstanceID, Name) VALUES (1, 1, 'Main Field');
INSERT OR REPLACE INTO Locations (_id, InstanceID, Name) VALUES (2, 1, 'North Gym');
INSERT OR REPLACE INTO Locations (_id, InstanceID, Name) VALUES (3, 2, 'Clinic Hall');

INSERT OR REPLACE INTO Events (_id, LocationID, DataTypeIndex, Name, Description, URL, TicketURL, DirectionsURL) VALUES (1, 1, 0, 'Opening Kickoff', 'Teams walk in and the first ball is kicked.', 'https://example.com/kickoff', '', '');
INSERT OR REPLACE INTO Events (_id, LocationID, DataTypeIndex, Name, Description, URL, TicketURL, DirectionsURL) VALUES (2, 1, 0, 'Soccer Semifinal', 'Tigers against Hawks.', 'https://example.com/semifinal', 'https://example.com/tickets', '');
INSERT OR REPLACE INTO Events (_id, LocationID, DataTypeIndex, Name, Description, URL, TicketURL, DirectionsURL) VALUES (3, 2, 0, 'Basketball Final', 'The final of the junior league.', 'https://example.com/final', 'https://example.com/tickets', 'https://example.com/gym');
INSERT OR REPLACE INTO Events (_id, LocationID, DataTypeIndex, Name, Description, URL, TicketURL, DirectionsURL) VALUES (4, 1, 0, 'Awards Ceremony', 'Medals for every player.', 'https://example.com/awards', '', '');
INSERT OR REPLACE INTO Events (_id, LocationID, DataTypeIndex, Name, Description, URL, TicketURL, DirectionsURL) VALUES (5, 3, 0, 'Coaching Basics', 'A morning session for new coaches.', 'https://example.com/clinic', '', '');

INSERT OR REPLACE INTO Times (_id, StartDate, EndDate) VALUES (1, strftime('%s', 'now') - 259200, strftime('%s', 'now') - 255600);
INSERT OR REPLACE INTO Times (_id, StartDate, EndDate) VALUES (2, strftime('%s', 'now') - 7200, strftime('%s', 'now') - 1800);
INSERT OR REPLACE INTO Times (_id, StartDate, EndDate) VALUES (3, strftime('%s', 'now') + 86400, strftime('%s', 'now') + 93600);
INSERT OR REPLACE INTO Times (_id, StartDate, EndDate) VALUES (4, strftime('%s', 'now') + 172800, strftime('%s', 'now') + 176400);
INSERT OR REPLACE INTO Times (_id, StartDate, EndDate) VALUES (5, strftime('%s', 'now') + 90000, strftime('%s', 'now') + 100800);
INSERT OR REPLACE INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (11, 1, 1, 1);
INSERT OR REPLACE INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (12, 2, 1, 2);
INSERT OR REPLACE INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (13, 3, 1, 3);
INSERT OR REPLACE INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (14, 4, 1, 4);
INSERT OR REPLACE INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (15, 5, 1, 5);

INSERT OR REPLACE INTO Items (_id, InstanceID, LocationID, DataTypeIndex, Name, Description, URL) VALUES (1, 1, NULL, 0, 'Tigers', 'Under-12 soccer and basketball team.', 'https://example.com/tigers');
INSERT OR REPLACE INTO Items (_id, InstanceID, LocationID, DataTypeIndex, Name, Description, URL) VALUES (2, 1, NULL, 0, 'Hawks', 'Under-12 soccer team.', 'https://example.com/hawks');
INSERT OR REPLACE INTO Participants (_id, EventID, ItemID) VALUES (1, 2, 1);
INSERT OR REPLACE INTO Participants (_id, EventID, ItemID) VALUES (2, 2, 2);
INSERT OR REPLACE INTO Participants (_id, EventID, ItemID) VALUES (3, 3, 1);

INSERT OR REPLACE INTO Lists (_id, InstanceID, LocationID, ListNumber, Name, Description, URL) VALUES (1, 1, 1, 1, 'Parking', 'Lots A and B open at 8 am.', 'https://example.com/parking');

INSERT OR REPLACE INTO Tags (_id, InstanceID, Name) VALUES (1, 0, 'Soccer');
INSERT OR REPLACE INTO Tags (_id, InstanceID, Name) VALUES (2, 0, 'Basketball');
INSERT OR REPLACE INTO Tags (_id, InstanceID, Name) VALUES (3, 0, 'Ceremonies');
INSERT OR REPLACE INTO TagAssociations (_id, ParentID, ParentType, TagID) VALUES (1, 1, 1, 1);
INSERT OR REPLACE INTO TagAssociations (_id, ParentID, ParentType, TagID) VALUES (2, 2, 1, 1);
INSERT OR REPLACE INTO TagAssociations (_id, ParentID, ParentType, TagID) VALUES (3, 3, 1, 2);
INSERT OR REPLACE INTO TagAssociations (_id, ParentID, ParentType, TagID) VALUES (4, 4, 1, 3);
INSERT OR REPLACE INTO TagAssociations (_id, ParentID, ParentType, TagID) VALUES (5, 5, 1, 3);

INSERT OR REPLACE INTO TimeIntervals (_id, InstanceId, Name, StartDate, EndDate) VALUES (1, 1, 'Today', strftime('%s', 'now', 'start of day'), strftime('%s', 'now', 'start of day') + 86400);
INSERT OR REPLACE INTO TimeIntervals (_id, InstanceId, Name, StartDate, EndDate) VALUES (2, 1, 'Tomorrow', strftime('%s', 'now', 'start of day') + 86400, strftime('%s', 'now', 'start of day') + 172800);
INSERT OR REPLACE INTO TimeIntervals (_id, InstanceId, Name, StartDate, EndDate) VALUES (3, 2, 'Clinic Day', strftime('%s', 'now', 'start of day') + 86400, strftime('%s', 'now', 'start of day') + 172800);

INSERT OR REPLACE INTO PushMessageTopics (_id, Name) VALUES (1, 'Score updates');
INSERT OR REPLACE INTO PushMessageTopics (_id, Name) VALUES (2, 'Schedule changes');

INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventName', 'Kids Choice Sports Weekend');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('TitleColor', '#ffffffff');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('ModalBarColor', '#ff1e3a8a');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('ButtonTextColor', '#ffffffff');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('DetailTitleTextColor', '#ff1e3a8a');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('DetailContainerBorderColor', '#ff474747');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('DetailContainerBackgroundColor', '#ffffffff');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('CellBodyBackColor', '#ffffffff');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('CellBodyTextColor', '#ff000000');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('DividerColor', '#ffcccccc');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('CellHeaderColor', '#ff1e3a8a');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('HeaderTextColor', '#ffffffff');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('ToolbarTextColor', '#ffffffff');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('ToolbarTextSelectedColor', '#ffffd700');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('GeneralSettings', '0');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventOptionSettings', '30');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventUserDataSettings', '1');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventDetailSettings', '1');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventHeaderType', '1');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('ItemOptionSettings', '6');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('TermEvent', 'Game');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('TermEventPlural', 'Games');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('TermItem', 'Team');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('TermItemPlural', 'Teams');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('NoRecordsEventGeneral', 'No EVENTSTERM scheduled.');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('NoRecordsEventFavorite', 'You have no favourite EVENTSTERM yet.');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('NoRecordsEventComingUp', 'No EVENTSTERM coming up.');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('NoRecordsEventSearch', 'No EVENTTERM matches your search.');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('HidePastEvents', '1');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('HidePastEventsInterval', '86400');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventComingPreDuration', '3600');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('EventComingPostDuration', '172800');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('UrbanAirshipKey', 'sample-ua-app-key');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('UrbanAirshipSecret', 'sample-ua-app-secret');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('UrbanAirshipSender', '123456789012');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('PrivacyPolicyURL', 'https://example.com/privacy');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('TermsOfUseURL', 'https://example.com/terms');
INSERT OR REPLACE INTO Settings (Name, Value) VALUES ('WrongPasswordDialogMessage', 'That access code is not right.');
