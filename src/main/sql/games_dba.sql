-- The bundled games database (res/raw/games_dba.db): schema and a small sample catalog.
-- The build runs: sqlite3 target/generated-res/raw/games_dba.db < src/main/sql/games_dba.sql
-- Column order matters: the app reads several tables with "select *" and fixed indexes.
-- GameFTS is not created here; DatabaseHelper builds it at first open.
-- Ids here are known to the stand-in servers (stubs/server/catalog.json).

PRAGMA user_version = 102;

BEGIN TRANSACTION;

CREATE TABLE Game (
    _ID INTEGER PRIMARY KEY,
    GamesDBID INTEGER,
    PlatformID INTEGER,
    PlatformName TEXT,
    GameTitle TEXT,
    ReleaseDate TEXT,
    Overview TEXT,
    ESRB TEXT,
    Players INTEGER,
    CoOp INTEGER,
    Youtube TEXT,
    Publisher TEXT,
    Developer TEXT,
    Rating REAL,
    BoxArtFront TEXT,
    BoxArtBack TEXT,
    BoxArtFrontThumb TEXT,
    BoxArtBackThumb TEXT,
    Screenshots TEXT,
    ScreenshotsThumb TEXT,
    FanArt TEXT,
    FanArtThumb TEXT,
    LastUpdated INTEGER,
    SimilarGames TEXT
);

CREATE TABLE Genre (
    _ID INTEGER PRIMARY KEY,
    GenreID INTEGER,
    Name TEXT
);

CREATE TABLE GameGenre (
    _ID INTEGER PRIMARY KEY,
    GameID INTEGER,
    GenreID INTEGER,
    UNIQUE (GameID, GenreID)
);

CREATE TABLE Platform (
    _ID INTEGER PRIMARY KEY,
    GamesDBID INTEGER,
    PlatformName TEXT,
    Overview TEXT,
    Developer TEXT,
    Manufacturer TEXT,
    CPU TEXT,
    Memory TEXT,
    Graphics TEXT,
    Sound TEXT,
    Display TEXT,
    Media TEXT,
    Rating TEXT,
    BoxArt TEXT,
    ConsoleArt TEXT,
    ControllerArt TEXT,
    GameCount INTEGER,
    PriceChartingName TEXT,
    LastUpdated INTEGER,
    MaxControllers INTEGER
);

-- The narrow layout (7 columns) that GameSettingEntry.ParseCursor reads.
CREATE TABLE GameSetting (
    _ID INTEGER PRIMARY KEY,
    GamesDBID INTEGER,
    Own INTEGER,
    Notes TEXT,
    Paid REAL,
    Value REAL,
    DigitalCopy INTEGER
);

-- Left empty: DatabaseHelper.CreateDefaultLabels seeds Own, Played, Beat, Bookmarked (ids 1 to 4).
CREATE TABLE Label (
    _ID INTEGER PRIMARY KEY,
    Name TEXT,
    BackgroundColor TEXT
);

CREATE TABLE GameLabel (
    _ID INTEGER PRIMARY KEY,
    GameID INTEGER,
    LabelID INTEGER
);

CREATE TABLE PriceCharting (
    _ID INTEGER PRIMARY KEY,
    GamesDBGameID INTEGER,
    PCID INTEGER,
    LoosePrice INTEGER
);

CREATE TABLE PlatformSetting (
    _ID INTEGER PRIMARY KEY,
    GamesDBID INTEGER,
    Own INTEGER
);

-- Platforms
INSERT INTO Platform (GamesDBID, PlatformName, Overview, Developer, Manufacturer, CPU, Memory,
        Graphics, Sound, Display, Media, Rating, BoxArt, ConsoleArt, ControllerArt, GameCount,
        PriceChartingName, LastUpdated, MaxControllers) VALUES
    (22, 'Atari 2600', 'A cartridge console with a wood-grain front and a joystick in every box.',
        'Atari', 'Atari', 'MOS 6507 at 1.19 MHz', '128 bytes RAM', 'TIA, 160 x 192 pixels',
        'TIA, 2 channels', '160 x 192', 'Cartridge', '7.1', 'platform/boxart/22.jpg',
        'platform/consoleart/22.png', 'platform/controllerart/22.png', 2, 'Atari 2600',
        1380000000, 2),
    (7, 'Nintendo Entertainment System (NES)', 'The 8-bit console that brought home gaming back, with a two-button pad &amp; a light gun.',
        'Nintendo', 'Nintendo', 'Ricoh 2A03 at 1.79 MHz', '2 KB RAM', 'PPU, 256 x 240 pixels',
        'APU, 5 channels', '256 x 240', 'Cartridge', '8.4', 'platform/boxart/7.jpg',
        'platform/consoleart/7.png', 'platform/controllerart/7.png', 3, 'NES',
        1381000000, 4),
    (6, 'Super Nintendo (SNES)', 'A 16-bit console with Mode 7 scaling and shoulder buttons on its pad.',
        'Nintendo', 'Nintendo', 'Ricoh 5A22 at 3.58 MHz', '128 KB RAM', 'S-PPU, 256 x 224 pixels',
        'S-SMP, 8 channels', '256 x 224', 'Cartridge', '9.0', 'platform/boxart/6.jpg',
        'platform/consoleart/6.png', 'platform/controllerart/6.png', 3, 'Super Nintendo',
        1382000000, 5),
    (18, 'Sega Genesis', 'A 16-bit console known for fast action games and a three-button pad.',
        'Sega', 'Sega', 'Motorola 68000 at 7.6 MHz', '64 KB RAM', 'VDP, 320 x 224 pixels',
        'YM2612 FM, 6 channels', '320 x 224', 'Cartridge', '8.6', 'platform/boxart/18.jpg',
        'platform/consoleart/18.png', 'platform/controllerart/18.png', 3, 'Sega Genesis',
        1383000000, 4),
    (3, 'Nintendo 64', 'A 64-bit console with an analog stick and four controller ports.',
        'Nintendo', 'Nintendo', 'NEC VR4300 at 93.75 MHz', '4 MB RDRAM', 'RCP, 320 x 240 pixels',
        'RCP, 16 channels', '320 x 240', 'Cartridge', '8.8', 'platform/boxart/3.jpg',
        'platform/consoleart/3.png', 'platform/controllerart/3.png', 3, 'Nintendo 64',
        1384000000, 4);

-- Genres (Puzzle has no bundled game; the catalog server sends one)
INSERT INTO Genre (GenreID, Name) VALUES
    (1, 'Platform'),
    (2, 'Action'),
    (3, 'Adventure'),
    (4, 'Role-Playing'),
    (5, 'Beat ''em Up'),
    (6, 'Shooter'),
    (7, 'Racing'),
    (8, 'Sports'),
    (9, 'Puzzle');

-- Games. Nulls on purpose: Rating of 1012 and 1014, ReleaseDate of 1011 and 1013,
-- Players of 1006 and 1013; 1012 and 1013 have no genre.
INSERT INTO Game (GamesDBID, PlatformID, PlatformName, GameTitle, ReleaseDate, Overview, ESRB,
        Players, CoOp, Youtube, Publisher, Developer, Rating, BoxArtFront, BoxArtBack,
        BoxArtFrontThumb, BoxArtBackThumb, Screenshots, ScreenshotsThumb, FanArt, FanArtThumb,
        LastUpdated, SimilarGames) VALUES
    (1001, 7, 'Nintendo Entertainment System (NES)', 'Super Mario Bros.', '1985-09-13',
        'A plumber runs and jumps through eight worlds to rescue a princess.', 'E - Everyone',
        2, 0, NULL, 'Nintendo', 'Nintendo', 8.6,
        'boxart/front/1001.jpg', 'boxart/back/1001.jpg', 'boxart/front/thumb/1001.jpg', 'boxart/back/thumb/1001.jpg',
        'screenshots/1001-1.jpg,screenshots/1001-2.jpg', 'screenshots/thumb/1001-1.jpg,screenshots/thumb/1001-2.jpg',
        'fanart/1001-1.jpg', 'fanart/thumb/1001-1.jpg',
        1401000000, '1008,3|1004,18'),
    (1002, 6, 'Super Nintendo (SNES)', 'Super Metroid', '1994-03-19',
        'A bounty hunter explores a hostile planet alone, one upgrade at a time.', 'E - Everyone',
        1, 0, NULL, 'Nintendo', 'Nintendo', 9.1,
        'boxart/front/1002.jpg', 'boxart/back/1002.jpg', 'boxart/front/thumb/1002.jpg', 'boxart/back/thumb/1002.jpg',
        'screenshots/1002-1.jpg,screenshots/1002-2.jpg,screenshots/1002-3.jpg', 'screenshots/thumb/1002-1.jpg,screenshots/thumb/1002-2.jpg,screenshots/thumb/1002-3.jpg',
        'fanart/1002-1.jpg,fanart/1002-2.jpg', 'fanart/thumb/1002-1.jpg,fanart/thumb/1002-2.jpg',
        1412000000, '1003,6'),
    (1003, 6, 'Super Nintendo (SNES)', 'Super Castle Quest', '1992-11-20',
        'Two knights storm a cursed castle together, room by room.', 'E - Everyone',
        2, 1, NULL, 'Example Soft', 'Example Soft', 7.2,
        'boxart/front/1003.jpg', 'boxart/back/1003.jpg', 'boxart/front/thumb/1003.jpg', 'boxart/back/thumb/1003.jpg',
        'screenshots/1003-1.jpg', 'screenshots/thumb/1003-1.jpg',
        NULL, NULL,
        1423000000, '1002,6|1011,7'),
    (1004, 18, 'Sega Genesis', 'Sonic the Hedgehog', '1991-06-23',
        'A blue hedgehog races through loops &amp; springs to stop a mad scientist.', 'E - Everyone',
        1, 0, NULL, 'Sega', 'Sonic Team', 8.0,
        'boxart/front/1004.jpg', 'boxart/back/1004.jpg', 'boxart/front/thumb/1004.jpg', 'boxart/back/thumb/1004.jpg',
        'screenshots/1004-1.jpg,screenshots/1004-2.jpg', 'screenshots/thumb/1004-1.jpg,screenshots/thumb/1004-2.jpg',
        'fanart/1004-1.jpg', 'fanart/thumb/1004-1.jpg',
        1434000000, '1001,7'),
    (1005, 18, 'Sega Genesis', 'Streets of Rage 2', '1992-12-20',
        'Four fighters clean up a crime-ridden city, alone or side by side.', 'T - Teen',
        2, 1, NULL, 'Sega', 'Sega', 8.4,
        'boxart/front/1005.jpg', 'boxart/back/1005.jpg', 'boxart/front/thumb/1005.jpg', 'boxart/back/thumb/1005.jpg',
        'screenshots/1005-1.jpg,screenshots/1005-2.jpg', 'screenshots/thumb/1005-1.jpg,screenshots/thumb/1005-2.jpg',
        NULL, NULL,
        1445000000, '1003,6'),
    (1006, 22, 'Atari 2600', 'Pitfall!', '1982-04-20',
        'An explorer swings over crocodiles and tar pits in search of treasure.', 'Not Rated',
        NULL, NULL, NULL, 'Activision', 'Activision', 7.0,
        'boxart/front/1006.jpg', 'boxart/back/1006.jpg', 'boxart/front/thumb/1006.jpg', 'boxart/back/thumb/1006.jpg',
        'screenshots/1006-1.jpg', 'screenshots/thumb/1006-1.jpg',
        NULL, NULL,
        1356000000, '1007,22'),
    (1007, 22, 'Atari 2600', 'Combat', '1977-09-11',
        'Two tanks, biplanes or jets duel on a single screen.', 'Not Rated',
        2, 0, NULL, 'Atari', 'Atari', 4.5,
        'boxart/front/1007.jpg', 'boxart/back/1007.jpg', 'boxart/front/thumb/1007.jpg', 'boxart/back/thumb/1007.jpg',
        'screenshots/1007-1.jpg', 'screenshots/thumb/1007-1.jpg',
        NULL, NULL,
        1357000000, '1006,22'),
    (1008, 3, 'Nintendo 64', 'Super Mario 64', '1996-06-23',
        'The plumber leaps into three dimensions, collecting stars inside painted worlds.', 'E - Everyone',
        1, 0, NULL, 'Nintendo', 'Nintendo', 9.4,
        'boxart/front/1008.jpg', 'boxart/back/1008.jpg', 'boxart/front/thumb/1008.jpg', 'boxart/back/thumb/1008.jpg',
        'screenshots/1008-1.jpg,screenshots/1008-2.jpg', 'screenshots/thumb/1008-1.jpg,screenshots/thumb/1008-2.jpg',
        'fanart/1008-1.jpg', 'fanart/thumb/1008-1.jpg',
        1468000000, '1001,7|1010,3'),
    (1009, 3, 'Nintendo 64', 'GoldenEye 007', '1997-08-25',
        'A secret agent infiltrates a weapons program; split-screen matches for up to four.', 'T - Teen',
        4, 0, NULL, 'Nintendo', 'Rare', 8.9,
        'boxart/front/1009.jpg', 'boxart/back/1009.jpg', 'boxart/front/thumb/1009.jpg', 'boxart/back/thumb/1009.jpg',
        'screenshots/1009-1.jpg,screenshots/1009-2.jpg', 'screenshots/thumb/1009-1.jpg,screenshots/thumb/1009-2.jpg',
        NULL, NULL,
        1479000000, '1010,3'),
    (1010, 3, 'Nintendo 64', 'Mario Kart 64', '1996-12-14',
        'Go-kart races and balloon battles for up to four players.', 'E - Everyone',
        4, 0, NULL, 'Nintendo', 'Nintendo', 8.1,
        'boxart/front/1010.jpg', 'boxart/back/1010.jpg', 'boxart/front/thumb/1010.jpg', 'boxart/back/thumb/1010.jpg',
        'screenshots/1010-1.jpg', 'screenshots/thumb/1010-1.jpg',
        'fanart/1010-1.jpg', 'fanart/thumb/1010-1.jpg',
        1499000000, '1008,3|1009,3'),
    (1011, 7, 'Nintendo Entertainment System (NES)', 'The Legend of Zelda', NULL,
        'A young hero searches an open overworld and nine dungeons for the pieces of a relic.', 'E - Everyone',
        NULL, 0, NULL, 'Nintendo', 'Nintendo', 9.0,
        'boxart/front/1011.jpg', 'boxart/back/1011.jpg', 'boxart/front/thumb/1011.jpg', 'boxart/back/thumb/1011.jpg',
        'screenshots/1011-1.jpg', 'screenshots/thumb/1011-1.jpg',
        NULL, NULL,
        1390000000, '1003,6'),
    (1012, 18, 'Sega Genesis', 'Star Pilot', '2019-05-10',
        'A homebrew shooter written for the old console decades after its release.', 'Not Rated',
        1, 0, NULL, 'Homebrew Collective', 'Homebrew Collective', NULL,
        'boxart/front/1012.jpg', 'boxart/back/1012.jpg', 'boxart/front/thumb/1012.jpg', 'boxart/back/thumb/1012.jpg',
        NULL, NULL,
        NULL, NULL,
        1495000000, NULL),
    (1013, 7, 'Nintendo Entertainment System (NES)', 'Block Drop', NULL,
        'Falling blocks, cleared one line at a time.', 'E - Everyone',
        NULL, NULL, NULL, 'Example Soft', 'Example Soft', 6.5,
        'boxart/front/1013.jpg', 'boxart/back/1013.jpg', 'boxart/front/thumb/1013.jpg', 'boxart/back/thumb/1013.jpg',
        'screenshots/1013-1.jpg', 'screenshots/thumb/1013-1.jpg',
        NULL, NULL,
        1367000000, NULL),
    (1014, 6, 'Super Nintendo (SNES)', 'Super Tennis Deluxe', '1991-08-30',
        'Singles and doubles tennis on grass, clay and hard courts.', 'E - Everyone',
        2, 1, NULL, 'Example Soft', 'Example Soft', NULL,
        'boxart/front/1014.jpg', 'boxart/back/1014.jpg', 'boxart/front/thumb/1014.jpg', 'boxart/back/thumb/1014.jpg',
        'screenshots/1014-1.jpg,screenshots/1014-2.jpg', 'screenshots/thumb/1014-1.jpg,screenshots/thumb/1014-2.jpg',
        NULL, NULL,
        1460000000, '1001,7');

-- Genre links (GameID is the game's GamesDBID)
INSERT INTO GameGenre (GameID, GenreID) VALUES
    (1001, 1),
    (1002, 2), (1002, 3),
    (1003, 3), (1003, 4),
    (1004, 1),
    (1005, 2), (1005, 5),
    (1006, 1), (1006, 3),
    (1007, 6),
    (1008, 1), (1008, 3),
    (1009, 6), (1009, 2),
    (1010, 7),
    (1011, 3), (1011, 4),
    (1014, 8);

-- Loose prices in cents, for the games the price server knows (PCID = its product id)
INSERT INTO PriceCharting (GamesDBGameID, PCID, LoosePrice) VALUES
    (1001, 6001, 1500),
    (1002, 6002, 4200),
    (1004, 6004, 900),
    (1006, 6006, 1200),
    (1008, 6008, 2800),
    (1009, 6009, 2100),
    (1010, 6010, 3300);

COMMIT;
