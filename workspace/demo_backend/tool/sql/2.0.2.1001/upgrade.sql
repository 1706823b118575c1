#2024-06-10;

ALTER TABLE dw_service_info ADD COLUMN description varchar(200) DEFAULT NULL;

#2024-06-10;

CREATE TABLE dw_service_log (
  id int NOT NULL AUTO_INCREMENT,
  service_id int NOT NULL,
  message varchar(500) DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
