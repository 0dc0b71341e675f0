-- Kernel tables shared by all modules.
CREATE TABLE user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  login VARCHAR(50) NOT NULL UNIQUE,
  pswd VARCHAR(64) NOT NULL DEFAULT '',
  name VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE module (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(50) NOT NULL,
  title VARCHAR(100) NOT NULL DEFAULT '',
  config_id INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE module_config (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mid INT NOT NULL,
  dt DATETIME,
  title VARCHAR(100) NOT NULL DEFAULT '',
  uid INT NOT NULL DEFAULT 0,
  config TEXT,
  KEY (mid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contract (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(150) NOT NULL DEFAULT '',
  comment VARCHAR(255) NOT NULL DEFAULT '',
  pswd VARCHAR(64) NOT NULL DEFAULT '',
  date1 DATE,
  date2 DATE,
  closesumma DECIMAL(12,2) NOT NULL DEFAULT 0,
  mode INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contract_balance (
  cid INT NOT NULL,
  yy INT NOT NULL,
  mm INT NOT NULL,
  summa1 DECIMAL(12,2) NOT NULL DEFAULT 0,
  summa2 DECIMAL(12,2) NOT NULL DEFAULT 0,
  summa3 DECIMAL(12,2) NOT NULL DEFAULT 0,
  summa4 DECIMAL(12,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (cid, yy, mm)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE service (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(100) NOT NULL DEFAULT '',
  mid INT NOT NULL,
  KEY (mid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contract_service (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  sid INT NOT NULL,
  date1 DATE,
  date2 DATE,
  comment VARCHAR(255) NOT NULL DEFAULT '',
  KEY (cid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nas_service_link (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nas_id INT NOT NULL,
  sid INT NOT NULL,
  param1 INT NOT NULL DEFAULT 0,
  param2 INT NOT NULL DEFAULT 0,
  KEY (nas_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- uid: 0 the server or an admin acting as it, -1 the subscriber, >0 an operator (user.id)
CREATE TABLE log_login_pswd (
  dt DATETIME NOT NULL,
  uid INT NOT NULL,
  lid INT NOT NULL,
  mid INT NOT NULL,
  KEY (mid, lid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dispatch_reference (
  id INT NOT NULL PRIMARY KEY,
  title VARCHAR(100) NOT NULL DEFAULT '',
  module VARCHAR(50) NOT NULL,
  mid INT NOT NULL,
  class_name VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_dispatch (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  type INT NOT NULL,
  title VARCHAR(100) NOT NULL DEFAULT '',
  mail_list VARCHAR(255) NOT NULL DEFAULT '',
  status INT NOT NULL DEFAULT 0,
  params TEXT,
  -- the day it was last sent (the scheduler sends each at most once a day)
  last_send DATE NULL,
  KEY (cid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- tariff trees (one per module instance: its nodes, parent 0 = the module root; data = key=value lines),
-- contract patterns (data = the pattern's XML document) and the payment types of contract payments
CREATE TABLE tariff_tree_node (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mid INT NOT NULL,
  parent INT NOT NULL DEFAULT 0,
  type VARCHAR(50) NOT NULL,
  data TEXT,
  KEY (mid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contract_pattern (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(150) NOT NULL DEFAULT '',
  data TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE payment_type (
  id INT NOT NULL PRIMARY KEY,
  title VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
