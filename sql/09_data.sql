-- The install: one operator (admin/admin), a dialup and a voice module instance with their settings.
INSERT INTO user (id, login, pswd, name) VALUES (1, 'admin', MD5('admin'), 'Администратор');

INSERT INTO module (id, name, title, config_id) VALUES (1, 'dialup', 'Dialup', 1), (2, 'voice', 'Voice', 2);

INSERT INTO module_config (id, mid, dt, title, uid, config) VALUES
(1, 1, NOW(), 'Начальная', 1, '# RADIUS server command port (host:port)
radius.location=127.0.0.1:1855
# numbers given to new logins
login.min=1000
login.max=999999
password.length.auto=8
password.length.min=6
password.chars=0123456789abcdefghijkmnpqrstuvwxyz
attrset.1.title=Базовый
attrset.2.title=Безлимитный
realm.office=office
realm.home=home
realmgr.all=office,home
vendors=9=Cisco;2011=Huawei;14988=Mikrotik
show.sessions.on.page=25
# report templates (xsl/ of the server): 2 = logins amount
xslt.2=logins_amount.xsl
xslt.2.csv=logins_amount_csv.xsl
# the kinds of login parameters: type 1 text, 2 flag, 5 one of the values (";")
login.param.1.name=dyndns
login.param.1.title=Динамический DNS
login.param.1.type=2
login.param.2.name=speed
login.param.2.title=Скорость
login.param.2.type=5
login.param.2.values=256K;1M;10M
login.param.3.name=host
login.param.3.title=Имя хоста
login.param.3.type=1'),
(2, 2, NOW(), 'Начальная', 1, '# RADIUS server command port (host:port)
radius.location=127.0.0.1:1855
login.min=1000
login.max=999999
password.length.auto=8
password.length.min=6
vendors=9=Cisco
show.sessions.on.page=25
# report templates (xsl/ of the server): 2 = logins amount, 3 = directions
xslt.2=logins_amount.xsl
xslt.2.csv=logins_amount_csv.xsl
xslt.3=voice_login_direct.xsl
xslt.3.csv=voice_login_direct_csv.xsl');

INSERT INTO dispatch_reference (id, title, module, mid, class_name) VALUES
(1, 'Сессии логина', 'dialup', 1, 'seltevo.billing.server.call.bean.DispatchLoginSessions'),
(2, 'Наработка логинов', 'dialup', 1, 'seltevo.billing.server.call.bean.DispatchLoginsAmount'),
(4, 'Сессии логина', 'voice', 2, 'seltevo.billing.server.call.bean.DispatchLoginSessions'),
(5, 'Наработка логинов', 'voice', 2, 'seltevo.billing.server.call.bean.DispatchLoginsAmount'),
(6, 'Направления логина', 'voice', 2, 'seltevo.billing.server.call.bean.DispatchLoginDirect');

-- payment types
INSERT INTO payment_type (id, title) VALUES (1, 'Наличные'), (2, 'Безналичный расчет'), (3, 'Бонус');
