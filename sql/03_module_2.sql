-- Tables of module instance 2 (voice); every name carries the module id.
CREATE TABLE user_login_2 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  login INT NOT NULL,
  pswd VARCHAR(64) NOT NULL DEFAULT '',
  date1 DATE,
  date2 DATE,
  object_id INT NOT NULL DEFAULT 0,
  comment VARCHAR(255) NOT NULL DEFAULT '',
  session INT NOT NULL DEFAULT 0,
  status INT NOT NULL DEFAULT 0,
  rp_mode INT NOT NULL DEFAULT 0,
  realm_group VARCHAR(50) NOT NULL DEFAULT '',
  KEY (cid), KEY (login), KEY (object_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_alias_2 (
  login_id INT NOT NULL,
  login_alias VARCHAR(100) NOT NULL,
  PRIMARY KEY (login_id, login_alias), KEY (login_alias)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE radius_pair_2 (
  id INT NOT NULL,
  pair_name VARCHAR(100) NOT NULL,
  pair_value VARCHAR(255) NOT NULL DEFAULT '',
  pair_realm VARCHAR(50) NOT NULL DEFAULT '',
  KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE radius_pair_set_2 (
  id INT NOT NULL,
  set_id INT NOT NULL,
  realm VARCHAR(50) NOT NULL DEFAULT '',
  KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE radius_pair_ip_2 (
  id INT NOT NULL,
  ip BIGINT NOT NULL,
  realm VARCHAR(50) NOT NULL DEFAULT '',
  date1 DATE,
  date2 DATE,
  KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_login_limit_2 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  lid INT NOT NULL,
  sid VARCHAR(255),
  type_con INT NOT NULL DEFAULT 0,
  param1 VARCHAR(50),
  param2 VARCHAR(50),
  date1 DATE,
  date2 DATE,
  comment VARCHAR(255) NOT NULL DEFAULT '',
  num INT NOT NULL DEFAULT 0,
  KEY (lid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Filled by INSERT without a column list: keep these five columns in this order.
CREATE TABLE user_login_condition_2 (
  llid INT NOT NULL,
  hh INT NOT NULL,
  dw INT NOT NULL,
  dm INT NOT NULL,
  mm INT NOT NULL,
  KEY (llid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nas_2 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  identifier VARCHAR(100) NOT NULL,
  secret VARCHAR(100) NOT NULL DEFAULT '',
  ipaddr BIGINT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  comment VARCHAR(255) NOT NULL DEFAULT '',
  date1 DATE,
  date2 DATE,
  config_id INT NOT NULL DEFAULT -1,
  common_config_id VARCHAR(255) NOT NULL DEFAULT '',
  vendor INT NOT NULL DEFAULT 0,
  script TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nas_config_2 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nas_id INT NOT NULL DEFAULT 0,
  dt DATETIME,
  title VARCHAR(100) NOT NULL DEFAULT '',
  uid INT NOT NULL DEFAULT 0,
  config TEXT,
  KEY (nas_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Call destinations of the voice module (dest_code of the sessions -> title).
CREATE TABLE voice_dest_2 (
  id INT NOT NULL PRIMARY KEY,
  title VARCHAR(100) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a login's parameters (the kinds are the module settings login.param.<n>.*), their switch log,
-- the contract's accounting periods
CREATE TABLE user_login_param_2 (
  lid INT NOT NULL,
  name VARCHAR(50) NOT NULL,
  value VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (lid, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_login_param_log_2 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  lid INT NOT NULL,
  name VARCHAR(50) NOT NULL,
  dt DATETIME NOT NULL,
  value VARCHAR(255) NOT NULL DEFAULT '',
  uid INT NOT NULL DEFAULT 0,
  KEY (lid, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE calculate_period_2 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  date1 DATE NOT NULL,
  date2 DATE NOT NULL,
  KEY (cid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
